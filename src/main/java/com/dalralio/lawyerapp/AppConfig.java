/*
 * Holds app-wide storage paths and lazily caches the screen width and height, measuring each once
 * from the first Activity passed in and reusing that value afterwards.
 */
package com.dalralio.lawyerapp;

import android.app.Activity;
import android.os.Environment;

import com.dalralio.lawyerapp.utils.CommonUtils;

public class AppConfig
{
  public static String appName = "LawyerApp";
  public static final String externalDir = Environment.getExternalStorageDirectory().toString();
  /**
   * Built once when the class loads; with external storage at /storage/emulated/0 this becomes
   * /storage/emulated/0/LawyerApp/universal_cache_dir.
   */
  public static final String cacheDir = AppConfig.externalDir + "/" + "LawyerApp" + "/" + "universal_cache_dir";
  private static int screenWidth = 0;
  private static int screenHeight = 0;

  public static int getScreenWidth(Activity activity)
  {
    // Zero means not yet measured. After the first call the activity argument is ignored, so a
    // later rotation or resize never changes the stored value.
    if (screenWidth == 0)
    {
      int width = activity.getWindowManager().getDefaultDisplay().getWidth();
      screenWidth = width;
      CommonUtils.logDebug("screenWH", "screenW:" + screenWidth);
    }
    return screenWidth;
  }

  public static int getScreenHeight(Activity activity)
  {
    if (screenHeight == 0)
    {
      int height = activity.getWindowManager().getDefaultDisplay().getHeight();
      screenHeight = height;
      CommonUtils.logDebug("screenWH", "screenH:" + screenHeight);
    }
    return screenHeight;
  }
}
