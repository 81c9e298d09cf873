package com.dalralio.lawyerapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalralio.lawyerapp.AppConfig;

/**
 * 应用的 SharedPreferences（文件名为 AppConfig.appName），值都按字符串存取。
 */
public class PrefsHelper {
	private final SharedPreferences prefs;

	private PrefsHelper(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(AppConfig.appName, Context.MODE_PRIVATE);
	}

	/** 系统本身按文件名缓存 SharedPreferences，这里每次包一层即可 */
	public static PrefsHelper getInstance(Context context) {
		return new PrefsHelper(context);
	}

	public static PrefsHelper getPrefs(Context context) {
		return getInstance(context);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	public void putValue(String key, String value) {
		putString(key, value);
	}

	/** 没有存过的键为 "" */
	public String getValue(String key) {
		return prefs.getString(key, "");
	}
}
