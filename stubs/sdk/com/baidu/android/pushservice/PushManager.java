package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Baidu push's PushManager. The push server can't be reached from here: startWork
 * answers the app's PushMessageReceiver (declared in the manifest for ACTION_BIND) with a bind
 * that failed (EXTRA_ERROR_CODE = SERVICE_NOT_AVAILABLE, no channel id).
 */
public class PushManager {
	/** 推送服务不可用 */
	public static final int SERVICE_NOT_AVAILABLE = 503;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_BIND);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, SERVICE_NOT_AVAILABLE);
		context.sendBroadcast(intent);
	}
}
