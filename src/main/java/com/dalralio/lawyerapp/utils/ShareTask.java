package com.dalralio.lawyerapp.utils;

import android.content.Context;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the share picture from assets to dir/fileName (once), then asks the handler to share
 * with it (message 4, the file path). If the copy fails, the share goes out without a picture.
 */
class ShareTask implements Runnable {
	final ShareHelper shareHelper;
	private final String dir;
	private final String fileName;
	private final Context context;

	ShareTask(ShareHelper shareHelper, String dir, String fileName, Context context) {
		this.shareHelper = shareHelper;
		this.dir = dir;
		this.fileName = fileName;
		this.context = context;
	}

	@Override
	public void run() {
		File file = new File(dir, fileName);
		String path = file.getPath();
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				try (InputStream input = context.getAssets().open(fileName);
						OutputStream output = new FileOutputStream(file)) {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = input.read(buffer)) != -1) {
						output.write(buffer, 0, n);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				path = "";
			}
		}
		Message msg = shareHelper.handler.obtainMessage(4, path);
		shareHelper.handler.sendMessage(msg);
	}
}
