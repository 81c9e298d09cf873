/*
 * Logs into the ECDevice SDK with an IM account, first initializing the SDK if needed. The outcome
 * arrives asynchronously: initialization failure and the connect results are both reported as the
 * same YunConnector broadcast, so the caller listens for one action and reads the code. doLogin
 * must register the connect listener before calling login.
 */
package com.dalralio.lawyerapp.im.login;

import android.content.Context;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.yuntongxun.ecsdk.ECDevice;

/**
 * 云通讯登录：SDK未初始化时先初始化，再用IM账号登录；结果由 YunConnector 广播给登录界面。
 */
public class ImLoginHelper {

    /** 初始化失败时广播的错误码 */
    static final int ERROR_INIT = -1;

    /**
     * Returns immediately; the result comes later as a broadcast, never as a return value.
     */
    public static void login(final String imAccount) {
        final Context context = MyApplication.getInstance();
        // If the SDK is already initialized, initialization is skipped and the login starts at
        // once.
        if (ECDevice.isInitialized()) {
            doLogin(context, imAccount);
            return;
        }
        // Initialization is asynchronous, so the login continues in onInitialized rather than
        // after this call.
        ECDevice.initial(context, new ECDevice.InitListener() {
            @Override
            public void onInitialized() {
                doLogin(context, imAccount);
            }

            @Override
            public void onError(Exception e) {
                CommonUtils.logDebug("ImLoginHelper", "ECDevice initial error: " + e.getMessage());
                // Sends ERROR_INIT on the same broadcast used for connect results, so the login
                // screen handles initialization failure like any other error code.
                YunConnector.sendResult(context, ERROR_INIT);
            }
        });
    }

    static void doLogin(Context context, String imAccount) {
        // The listener is registered before login so the connect callback is not missed; each call
        // installs a new YunConnector in place of the previous one.
        ECDevice.setOnDeviceConnectListener(new YunConnector(context));
        ECDevice.login(imAccount);
    }
}
