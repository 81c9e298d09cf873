/*
 * Shows a long crash toast from a new thread, first preparing and then running a Looper there,
 * because Toast needs one on the calling thread.
 */
package com.dalralio.lawyerapp;

import android.os.Looper;
import android.widget.Toast;

class CrashToastThread extends Thread
{
  final CrashHandler crashHandler;

  CrashToastThread(CrashHandler crashHandler)
  {
    this.crashHandler = crashHandler;
  }

  @Override
  public void run()
  {
    Looper.prepare();
    Toast.makeText(crashHandler.context, "很抱歉,程序出现异常,请先退出应用.", Toast.LENGTH_LONG).show();
    Looper.loop();
  }
}
