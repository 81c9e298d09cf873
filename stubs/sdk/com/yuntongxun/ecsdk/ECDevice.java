package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Yuntongxun's ECDevice. The IM/VoIP platform is a sign-in and calling service that
 * can't be had here: initialising works locally and is reported to the InitListener; logging in
 * with the IM account the app hands it (the one the app's server gave at login) is reported to the
 * connect listener as connected, so the app's own screens behind it run; an empty account is
 * reported as failed (ECError.SERVICE_NOT_AVAILABLE). Calls still reach no one (see
 * ECVoIPCallManager). Logging out is reported to its listener. Every answer comes on the main thread.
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
        CONNECT_SUCCESS, CONNECT_FAILED, CONNECTING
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

    public static void login(final String userId) {
        final OnConnectListener listener = connectListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null || userId.length() == 0) {
                    listener.onConnectState(ECConnectState.CONNECT_FAILED,
                            new ECError(ECError.SERVICE_NOT_AVAILABLE, "云通讯账号为空"));
                } else {
                    listener.onConnectState(ECConnectState.CONNECT_SUCCESS, null);
                }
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
