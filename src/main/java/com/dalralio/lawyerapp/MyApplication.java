/*
 * Application subclass whose setup runs only in the process named after the package. There it
 * records itself as the global instance and installs crash handling, the device id, the image
 * loader, the account list and a bound music service. Otherwise it holds login state, user data
 * and location in memory for screens to read and write. It also decodes small asset icons through
 * a soft-reference cache keyed by name. Because instance is set only in that process, getInstance
 * returns null in any other process.
 */
package com.dalralio.lawyerapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dalralio.lawyerapp.model.AccountItem;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.service.MusicService;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application
{
  private static MyApplication instance = null;
  public static String deviceId = "";
  MusicService musicService;
  private List accountList;
  private UserInfo user = null;
  private boolean loggedIn = false;
  private double latitude = 0.0D;
  private double longitude = 0.0D;
  private String userId = "";
  private String userName = "";
  private String lastLoginType = "";
  private ServiceConnection serviceConnection = null;
  /**
   * Maps a normalized icon name to a SoftReference, so bitmaps can be reclaimed under memory
   * pressure and are decoded again on the next request.
   */
  Map imageCache = new HashMap();
  /**
   * Target icon edge in dp. imageSizePx caches its pixel value and stays 0 until first computed.
   */
  private int imageSizeDp = 20;
  private int imageSizePx = 0;
  private Activity topActivity = null;

  /**
   * Scans the running processes for the pid. Returns null when the list is null, when it is empty
   * (hasNext is checked before the first next) or when no entry matches.
   */
  private String findProcessName(Context context, int pid)
  {
    List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    if (processes != null)
    {
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        ActivityManager.RunningAppProcessInfo processInfo;
        do
        {
            if (!iterator.hasNext())
                return null;
            processInfo = iterator.next();
        }
        while (processInfo.pid != pid);
        return processInfo.processName;
    }
    return null;
  }

  public static void initImageLoader(Context context)
  {
    File cacheDir = new File(AppConfig.cacheDir);
    // 52428800 bytes is 50 MiB. Three loader threads take tasks in first-in first-out order, and
    // only one size of each image is kept in memory.
    ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).denyCacheImageMultipleSizesInMemory().diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheSize(52428800).tasksProcessingOrder(QueueProcessingType.FIFO).build();
    ImageLoader.getInstance().init(configuration);
  }

  public static synchronized MyApplication getInstance()
  {
    return instance;
  }

  private boolean isMainProcess()
  {
    String processName = findProcessName(this, Process.myPid());
    // Processes whose name carries a suffix after the package name fail this check, so their
    // onCreate skips the setup.
    return (processName != null) && (processName.equals("com.dalralio.lawyerapp"));
  }

  public void bindMusicService()
  {
    // The connection is created once and kept, so unbindMusicService can pass the same object to
    // unbindService.
    if (this.serviceConnection == null)
      this.serviceConnection = new MusicServiceConnection(this);
    Intent intent = new Intent(this, MusicService.class);
    // Flag 1 is Context.BIND_AUTO_CREATE, which starts the service if it is not already running.
    getApplicationContext().bindService(intent, this.serviceConnection, 1);
  }

  public void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  public void setTopActivity(Activity activity)
  {
    this.topActivity = activity;
  }

  public void setUser(UserInfo user)
  {
    this.user = user;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  /**
   * user must be non-null (onCreate creates it in the main process), or getUid throws. Only
   * autoLoginType "3" stores the phone number and password, Base64-encoded, in preferences.
   */
  public void saveLoginInfo(String autoLoginType, String phone_num, String phone_pwd, String type)
  {
    this.loggedIn = true;
    PrefsHelper prefsHelper = PrefsHelper.getInstance(this);
    prefsHelper.putString("autoLoginType", autoLoginType);
    prefsHelper.putString("lastUserUid", this.user.getUid());
    prefsHelper.putString("loginUserType", type);
    this.user.setUserType(type);
    if (autoLoginType.equals("3"))
    {
      this.user.setPhone(phone_num);
      String encodedPhone = CommonUtils.base64Encode(phone_num);
      String encodedPassword = CommonUtils.base64Encode(phone_pwd);
      prefsHelper.putString("Phone_num", encodedPhone);
      prefsHelper.putString("Phone_Paw", encodedPassword);
    }
  }

  public void setLoggedIn(boolean loggedIn)
  {
    this.loggedIn = loggedIn;
  }

  public void unbindMusicService()
  {
    if (this.serviceConnection != null)
    {
      unbindService(this.serviceConnection);
      // Cleared so that a later bindMusicService builds a fresh connection.
      this.serviceConnection = null;
    }
  }

  public void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public void setLastLoginType(String lastLoginType)
  {
    this.lastLoginType = lastLoginType;
  }

  /**
   * Linear search that returns the value of the first item whose key matches. Returns an empty
   * string for a null list, an empty list or no match.
   */
  public String lookupAccountValue(String key)
  {
    if ((this.accountList == null) || (this.accountList.size() <= 0))
      return "";
    for (int i = 0; i < this.accountList.size(); i++)
      if (((AccountItem)this.accountList.get(i)).getKey().equals(key))
        return ((AccountItem)this.accountList.get(i)).getValue();
    return "";
  }

  public boolean isLoggedIn()
  {
    return this.loggedIn;
  }

  public Bitmap loadAssetBitmap(String name)
  {
    Bitmap bitmap = null;
    // replace removes every "/s", not only the leading one; for example "/smile" becomes "mile".
    if (name.startsWith("/s"))
      name = name.replace("/s", "");
    SoftReference reference = (SoftReference)this.imageCache.get(name);
    if (reference != null)
    {
      bitmap = (Bitmap)reference.get();
      if (bitmap != null)
        return bitmap;
    }
    try
    {
      // bracketed names are looked up to get the asset file name
      String fileName = name.startsWith("[") ? lookupAccountValue(name) : name;
      InputStream in = getApplicationContext().getAssets().open("xiao/" + fileName + "@2x.png");
      try
      {
        bitmap = BitmapFactory.decodeStream(in);
      }
      finally
      {
        in.close();
      }
      // Covers calls made while onCreate has not computed the size, for example in a process other
      // than the main one.
      if (this.imageSizePx <= 0)
        this.imageSizePx = CommonUtils.dpToPx(this, this.imageSizeDp);
      if (bitmap != null)
        bitmap = Bitmap.createScaledBitmap(bitmap, this.imageSizePx, this.imageSizePx, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Failed decodes are not cached, so they are tried again on every call.
    if (bitmap != null)
      this.imageCache.put(name, new SoftReference(bitmap));
    return bitmap;
  }

  public UserInfo getUser()
  {
    return this.user;
  }

  public double getLatitude()
  {
    return this.latitude;
  }

  public double getLongitude()
  {
    return this.longitude;
  }

  public String getUserId()
  {
    return this.userId;
  }

  public String getUserName()
  {
    return this.userName;
  }

  public void loadAccountList()
  {
    this.accountList = CommonUtils.loadExpressionList(this);
  }

  public List getAccountList()
  {
    return this.accountList;
  }

  public Activity getTopActivity()
  {
    return this.topActivity;
  }

  public MusicService getMusicService()
  {
    return this.musicService;
  }

  public boolean isMusicPlaying()
  {
    if (this.musicService != null)
      return this.musicService.isPlaying();
    return false;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    CommonUtils.logDebug("aaa", "Application------onCreate");
    if (isMainProcess())
    {
      instance = this;
      // Crash handling is installed before the remaining setup, so a failure in the later steps is
      // also logged.
      CrashHandler.getInstance().init(getApplicationContext());
      this.user = new UserInfo();
      deviceId = new DeviceIdProvider(this).getDeviceId().toString();
      initImageLoader(getApplicationContext());
      this.imageSizePx = CommonUtils.dpToPx(this, this.imageSizeDp);
      // Must load before any bracketed icon name is requested, since lookupAccountValue returns an
      // empty string until it does.
      loadAccountList();
      bindMusicService();
    }
  }
}
