package com.dalralio.lawyerapp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/**
 * 百度推送的注册，以及新消息提示音。绑定结果由 MyPushMessageReceiver.onBind 收到。
 */
public class PushRegistrar {

	/** 以清单 meta-data "api_key" 的值开启推送 */
	public static void register(Context context) {
		PushManager.startWork(context.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY,
				getMetaValue(context, "api_key"));
	}

	/** 播放系统默认铃声，type 为 RingtoneManager.TYPE_*（2 为通知音） */
	public static void playRingtone(Context context, int type) {
		Uri uri = RingtoneManager.getDefaultUri(type);
		Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}

	private static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
