package com.velvalia.hcicloudsdk.common;

/** Stand-in for the HCI cloud SDK's AuthExpireTime: the auth's end, in seconds; 0, as there is no auth here. */
public class AuthExpireTime {

    public long getExpireTime() {
        return 0;
    }
}
