package com.dalralio.lawyerapp.utils;

import android.os.Build;

public class DeviceUtils {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
