/*
 * Installs itself as the process-wide default uncaught-exception handler. When a thread dies, it
 * shows a toast, gathers the app version and every Build field into a shared map, and writes them
 * with the stack trace to a timestamped log on external storage. init must run first so that the
 * context and the previous handler are set. The exception is then passed on to that previous
 * handler, if there is one. The single instance is created eagerly and reused, so deviceInfo
 * persists from one crash to the next.
 */
package com.dalralio.lawyerapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dalralio.lawyerapp.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  Context context;
  private Thread.UncaughtExceptionHandler defaultHandler;
  private static CrashHandler instance = new CrashHandler();
  /**
   * Keyed by field name; later puts overwrite earlier ones, so a repeated crash rewrites the same
   * keys instead of adding new entries.
   */
  private Map deviceInfo = new HashMap();
  private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

  private CrashHandler()
  {
  }

  public static CrashHandler getInstance()
  {
    return instance;
  }

  /**
   * Returns false only for a null throwable. Otherwise the toast thread is started first and runs
   * alongside the info gathering and file writing.
   */
  private boolean handleCrash(Throwable ex)
  {
    boolean flag;
    if (ex == null)
    {
      flag = false;
    }
    else
    {
      new CrashToastThread(this).start();
      collectDeviceInfo(this.context);
      saveCrashLog(ex);
      flag = true;
    }
    return flag;
  }

  /**
   * Returns the log file name, or null if building or writing the file threw.
   */
  private String saveCrashLog(Throwable ex)
  {
    StringBuffer buffer = new StringBuffer();
    Iterator iterator = this.deviceInfo.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      String key = (String)entry.getKey();
      String value = (String)entry.getValue();
      buffer.append(key + "=" + value + "\n");
    }
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    ex.printStackTrace(printWriter);
    // After the top-level trace, each cause in the getCause chain is printed again in full on its
    // own.
    for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause())
      cause.printStackTrace(printWriter);
    printWriter.close();
    String stackTrace = stringWriter.toString();
    buffer.append(stackTrace);
    try
    {
      long time = System.currentTimeMillis();
      // Yields names like crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log; the millisecond suffix keeps
      // two crashes in the same second from sharing a name.
      String fileName = "crash-" + this.dateFormat.format(new Date()) + "-" + time + ".log";
      // When storage is not mounted nothing is written, but the file name is still returned.
      if (Environment.getExternalStorageState().equals("mounted"))
      {
        File file = new File("/sdcard/LawyerApp/");

        if (!file.exists()) {
            file.mkdirs();
        }
        // The finally block closes the stream even if write throws; that exception then reaches
        // the catch below and the method returns null.
        FileOutputStream fileOutputStream = new FileOutputStream("/sdcard/LawyerApp/" + fileName);
        try {
            fileOutputStream.write(buffer.toString().getBytes());
        } finally {
            fileOutputStream.close();
        }
      }
      return fileName;
    }
    catch (Exception e)
    {
      Log.e("CrashHandler", "an error occured while writing file...", e);
    }
    return null;
  }

  /**
   * Saves the current default handler before replacing it, so uncaughtException can hand the crash
   * on afterwards.
   */
  public void init(Context context)
  {
    this.context = context;
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public void collectDeviceInfo(Context context)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
      if (packageInfo != null)
      {
        String versionName = "null";
        if (packageInfo.versionName != null)
          versionName = packageInfo.versionName;
        String versionCode = String.valueOf(packageInfo.versionCode);
        this.deviceInfo.put("versionName", versionName);
        this.deviceInfo.put("versionCode", versionCode);
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    // record every field of Build
    Field[] fields = Build.class.getDeclaredFields();
    int count = fields.length;
    for (int i = 0; i < count; i++)
    {
      Field field = fields[i];
      try
      {
        // Reads each static field by reflection with a null receiver. A field whose value is null
        // throws from toString; that is only logged, and the loop moves on to the next field.
        field.setAccessible(true);
        this.deviceInfo.put(field.getName(), field.get(null).toString());
        Log.d("CrashHandler", field.getName() + " : " + field.get(null));
      }
      catch (Exception e)
      {
        Log.e("CrashHandler", "an error occured when collect crash info", e);
      }
    }
  }

  /**
   * Runs on the dying thread. The log is written before chaining, so the previous handler only
   * finishes the crash after the file exists.
   */
  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    Log.e("", "ex====" + ex);
    CommonUtils.logError("ExceptionTest", "uncaughtException:程序异常，现在退出");
    handleCrash(ex);
    if (this.defaultHandler != null)
    {
      CommonUtils.logError("ExceptionTest", "11");
      this.defaultHandler.uncaughtException(thread, ex);
    }
    else
    {
      CommonUtils.logError("ExceptionTest", "22");
    }
  }
}
