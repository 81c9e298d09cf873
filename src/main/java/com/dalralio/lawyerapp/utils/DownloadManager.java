/*
 * Process-wide singleton that runs one download at a time through a bound download service.
 * download stores the request; when no service is bound yet, it binds and sets pendingStart so
 * DownloadServiceConnection starts the download once connected. With a service already bound it
 * starts at once. A bound service that is still downloading makes the new request fail through its
 * callback instead.
 */
package com.dalralio.lawyerapp.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dalralio.lawyerapp.callback.DownloadCallback;
import com.dalralio.lawyerapp.service.MyDownloadServive;

public class DownloadManager {
	MyDownloadServive downloadService = null;
	private static DownloadManager instance = null;
	private Context context = null;
	private String url;
	private String savePath;
	private String fileName;
	private DownloadCallback callback; 
	private ServiceConnection connection = null;
	/**
	 * Set only while waiting for the binding; the connection clears it before starting.
	 */
	boolean pendingStart = false;

	public static DownloadManager getInstance(){
		if(instance == null)
			instance = new DownloadManager();
		return instance;
	}
	
	private void bindDownloadService() {
		if(connection==null)
			connection = new DownloadServiceConnection(this);
		Intent service = new Intent(context, MyDownloadServive.class);
		context.bindService(service,connection,Service.BIND_AUTO_CREATE);
	}
	
	final void startDownload(){
		if(downloadService != null)
			downloadService.startDownload(url, savePath, fileName, callback);
	}

	public void download(Context context,final String downloadURL, final String savePath, final String fileName, final DownloadCallback callback) {
		if(downloadService != null && downloadService.isDownloading()){
			if(callback != null){
				callback.downloadFail("当前有文件正在下载，请稍后再进行下载");
			}
		}else{
			this.url = downloadURL;
			this.savePath = savePath;
			this.fileName = fileName;
			this.callback = callback;
			// The application context keeps the binding independent of any single activity.
			this.context =  context.getApplicationContext();
			if(downloadService == null){
				pendingStart = true;
				this.bindDownloadService();
			}else{
				this.startDownload();
			}
		}
	}
	
	/**
	 * Clearing both fields makes the next download bind again.
	 */
	public void unbindDownloadService() {
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
			downloadService = null;
		}
	}

}
