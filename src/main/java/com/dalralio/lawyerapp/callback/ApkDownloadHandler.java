/*
 * Reacts to the outcome of an APK download. On success it unbinds the download service and opens
 * the saved file with the system package installer. On failure it unbinds and shows the message in
 * a short toast.
 */
package com.dalralio.lawyerapp.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalralio.lawyerapp.utils.DownloadManager;

import java.io.File;

public class ApkDownloadHandler implements DownloadCallback {
	private DownloadManager progressDialog = null;
	private Context context;

	public ApkDownloadHandler(DownloadManager dm, Context context) {
		this.progressDialog = dm;
		this.context = context;
	}

	/**
	 * 下载成功后的回调函数
	 */
	@Override
	public void downloadSuccess(String filepath) {
		// A null DownloadManager is allowed; unbinding is then skipped and the rest still runs.
		if (progressDialog != null)
			progressDialog.unbindDownloadService();

		Uri uri = Uri.fromFile(new File(filepath));
		Intent intent = new Intent();
		// Needed when context is not an Activity, such as an application or service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 下载失败的回调
	 */
	@Override
	public void downloadFail(String msg) {
		if (progressDialog != null)
			progressDialog.unbindDownloadService();

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 对于APK的下载，不需要Update的回调函数
	 */
	@Override
	public void updatePro(int progress) {

	}

}
