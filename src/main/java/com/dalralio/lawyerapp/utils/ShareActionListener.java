/*
 * Turns ShareSDK's complete, error and cancel callbacks into messages on ShareHelper.handler, so
 * the reaction to a share result runs in that handler rather than inside the SDK callback.
 */
package com.dalralio.lawyerapp.utils;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class ShareActionListener implements PlatformActionListener {
	final ShareHelper shareHelper;

	ShareActionListener(ShareHelper s) {
		this.shareHelper = s;
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		Log.d("", "sharesdk---onError");
		Message msg = shareHelper.handler.obtainMessage();
		// Code 2 carries the SDK action code in arg1 and the Throwable in obj.
		msg.what = 2;
		msg.arg1 = i;
		msg.obj = throwable;
		shareHelper.handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap hashMap) {
		Log.d("", "sharesdk---onComplete");
		Message msg = shareHelper.handler.obtainMessage();
		// Code 1 carries only the platform name, under the key PlatformName.
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("PlatformName", platform.getName());
		msg.setData(b);
		shareHelper.handler.sendMessage(msg);

	}


	@Override
	public void onCancel(Platform platform, int arg1) {
		Log.d("", "sharesdk---onCancel");
		Message msg = shareHelper.handler.obtainMessage();
		// Code 3 carries no data.
		msg.what = 3;
		shareHelper.handler.sendMessage(msg);

	}
}
