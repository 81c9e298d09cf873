/*
 * Binding callback for DownloadManager: on connect it stores the service taken from the binder and
 * runs any start deferred during binding. On disconnect it drops the reference, so the next
 * download binds again.
 */
package com.dalralio.lawyerapp.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalralio.lawyerapp.service.DownloadBinder;

class DownloadServiceConnection implements ServiceConnection{
	final DownloadManager owner;
	DownloadServiceConnection(DownloadManager owner){
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		owner.downloadService = ((DownloadBinder)service).getService();
		if(owner.pendingStart){
			owner.pendingStart = false;
			owner.startDownload();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		owner.downloadService = null;
		
	}

}
