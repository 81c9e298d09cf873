/*
 * Receives the SDK's connect-state callbacks, records in a static flag whether the last state was
 * a success, and broadcasts each final state with a code in the "error" extra. ImLoginHelper also
 * uses sendResult to report initialization failure on the same action.
 */
package com.dalralio.lawyerapp.im.login;

import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;

/**
 * 云通讯连接状态：接收SDK的连接回调，记录是否已连上，并以广播 Intent_Action_SDK_CONNECT 通知
 * 登录界面（extra "error"：200 为成功，否则为SDK的错误码）。
 */
public class YunConnector implements ECDevice.OnConnectListener {

    public static final String ACTION_SDK_CONNECT = "com.yuntongxun.Intent_Action_SDK_CONNECT";

    /**
     * Static, so every instance shares one flag, and it always holds the last state reported by
     * whichever listener is registered.
     */
    private static boolean connected = false;

    private final Context context;

    YunConnector(Context context) {
        this.context = context;
    }

    /** SDK注销（unInitial）后不再算已连接 */
    public static boolean isConnected() {
        // Also checks ECDevice.isInitialized, so the flag alone cannot report a connection after
        // the SDK has been shut down.
        return connected && ECDevice.isInitialized();
    }

    @Override
    public void onConnectState(ECDevice.ECConnectState state, ECError error) {
        // Set before the CONNECTING check, so an in-progress connection also reads as not
        // connected.
        connected = state == ECDevice.ECConnectState.CONNECT_SUCCESS;
        // CONNECTING is not broadcast; only success or failure reaches the receivers.
        if (state == ECDevice.ECConnectState.CONNECTING) {
            return;
        }
        // On failure this reads error.errorCode, so it depends on the SDK passing an error with
        // every failed state.
        sendResult(context, connected ? 200 : error.errorCode);
    }

    static void sendResult(Context context, int code) {
        Intent intent = new Intent(ACTION_SDK_CONNECT);
        intent.putExtra("error", code);
        // The broadcast is implicit, addressed by action only.
        context.sendBroadcast(intent);
    }
}
