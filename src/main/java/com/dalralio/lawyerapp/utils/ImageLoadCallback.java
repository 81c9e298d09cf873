package com.dalralio.lawyerapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the loaded share picture as dir/shareImage and shares with it. If the picture can't be
 * loaded or saved, the local picture localImg is shared instead.
 */
class ImageLoadCallback extends SimpleImageLoadingListener {
	final ShareHelper shareHelper;
	private final Context context;
	private final String dir;
	private final String localImg;
	private final String shareImage;

	ImageLoadCallback(ShareHelper shareHelper, Context context, String dir, String localImg, String shareImage) {
		this.shareHelper = shareHelper;
		this.context = context;
		this.dir = dir;
		this.localImg = localImg;
		this.shareImage = shareImage;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		File file = new File(dir, shareImage);
		try {
			file.getParentFile().mkdirs();
			FileOutputStream output = new FileOutputStream(file);
			try {
				loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, output);
			} finally {
				output.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			shareHelper.shareInBackground(context, dir, localImg);
			return;
		}
		shareHelper.handler.sendMessage(shareHelper.handler.obtainMessage(4, file.getPath()));
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		shareHelper.shareInBackground(context, dir, localImg);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		shareHelper.shareInBackground(context, dir, localImg);
	}
}
