package com.velvalia.hcicloudsdk.common.utils;

import android.os.Build;

/** Stand-in for the HCI cloud SDK's PlatformUtil: the device's Android SDK level. */
public class PlatformUtil {

    public static int getSDKVersionNumber() {
        return Build.VERSION.SDK_INT;
    }
}
