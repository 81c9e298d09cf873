package com.yuntongxun.ecsdk;

/** Stand-in for Yuntongxun's ECError: the code and message of a failed SDK operation. */
public class ECError {
    /** 服务器不可用（登录、呼叫） */
    public static final int SERVICE_NOT_AVAILABLE = 503;

    public final int errorCode;
    public final String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
