/*
 * Keeps one device UUID for the app: the first call derives it from ANDROID_ID, or makes a random
 * one when that is null or empty, and saves it under device_id, and later calls parse the saved
 * string back.
 */
package com.dalralio.lawyerapp;

import android.content.Context;
import android.provider.Settings;

import com.dalralio.lawyerapp.utils.PrefsHelper;

import java.util.UUID;

/**
 * 设备标识：首次由 ANDROID_ID 生成 UUID（取不到时随机生成），存入 PrefsHelper 的 "device_id"，之后一直用它。
 */
class DeviceIdProvider {
	private static final String KEY = "device_id";
	private final Context context;

	DeviceIdProvider(Context context) {
		this.context = context;
	}

	UUID getDeviceId() {
		PrefsHelper prefs = PrefsHelper.getInstance(context);
		String saved = prefs.getValue(KEY);
		if (saved.length() > 0) {
			return UUID.fromString(saved);
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// nameUUIDFromBytes is name-based, so the same ANDROID_ID always gives the same UUID.
		UUID uuid = androidId != null && androidId.length() > 0
				? UUID.nameUUIDFromBytes(androidId.getBytes())
				: UUID.randomUUID();
		prefs.putString(KEY, uuid.toString());
		return uuid;
	}
}
