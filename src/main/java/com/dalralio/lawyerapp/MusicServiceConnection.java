/*
 * Stores the bound music service in the application's musicService field and resets it to null on
 * disconnect, so isMusicPlaying then reports false.
 */
package com.dalralio.lawyerapp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalralio.lawyerapp.service.MusicBinder;

class MusicServiceConnection
  implements ServiceConnection
{
  final MyApplication app;

  MusicServiceConnection(MyApplication app)
  {
    this.app = app;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The cast assumes the service returns a MusicBinder from its onBind.
    this.app.musicService = ((MusicBinder)binder).getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    this.app.musicService = null;
  }
}
