package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Yuntongxun's ECDevice. The IM/VoIP platform is a server that can't be had here:
 * initialising works locally and is reported to the InitListener; logging in is reported to the
 * connect listener as failed (ECError.SERVICE_NOT_AVAILABLE); logging out is reported to its
 * listener. Every answer comes on the main thread.
 */
public class ECDevice {

    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    public interface OnConnectListener {
        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public enum ECConnectState {
        CONNECT_SUCCESS, CONNECT_FAILED
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean initialized = false;
    private static OnConnectListener connectListener;
    private static ECVoIPCallManager callManager;
    private static ECVoIPSetupManager setupManager;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initial(Context context, final InitListener listener) {
        initialized = true;
        callManager = new ECVoIPCallManager(mainHandler);
        setupManager = new ECVoIPSetupManager();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static void setOnDeviceConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    public static void login(String userId) {
        final OnConnectListener listener = connectListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectState(ECConnectState.CONNECT_FAILED,
                        new ECError(ECError.SERVICE_NOT_AVAILABLE, "云通讯服务器不可用"));
            }
        });
    }

    public static void logout(final OnLogoutListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    public static void unInitial() {
        initialized = false;
        connectListener = null;
        callManager = null;
        setupManager = null;
    }

    /** null until initial() has run */
    public static ECVoIPCallManager getECVoIPCallManager() {
        return callManager;
    }

    /** null until initial() has run */
    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return setupManager;
    }
}
