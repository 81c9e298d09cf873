package com.velvalia.hcicloudsdk.api;

import android.content.Context;

import com.velvalia.hcicloudsdk.common.AuthExpireTime;

/**
 * Stand-in for the HCI cloud SDK's HciCloudSys. No HCI capability (cloud account, auth file,
 * engine) can be had here: init and the auth calls answer HCI_ERR_NO_CAPABILITY.
 */
public class HciCloudSys {
    /** 没有可用的能力 */
    public static final int HCI_ERR_NO_CAPABILITY = 5;

    public static int hciInit(String config, Context context) {
        return HCI_ERR_NO_CAPABILITY;
    }

    public static int hciGetAuthExpireTime(AuthExpireTime expireTime) {
        return HCI_ERR_NO_CAPABILITY;
    }

    public static int hciCheckAuth() {
        return HCI_ERR_NO_CAPABILITY;
    }

    public static int hciRelease() {
        return 0;
    }
}
