package com.yuntongxun.ecsdk;

import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Yuntongxun's ECVoIPCallManager. Signing in to the IM service succeeds (ECDevice), but
 * no call is ever connected here, as there is no peer to reach: makeCall gives the
 * call an id and then reports it to the listener as ECCALL_FAILED (ECError.SERVICE_NOT_AVAILABLE);
 * releaseCall of a call still open reports ECCALL_RELEASED. Reports come on the main thread.
 */
public class ECVoIPCallManager {

    public enum CallType {
        DIRECT
    }

    public enum ECCallState {
        ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_RELEASED, ECCALL_FAILED
    }

    public static class VoIPCall {
        public String callId;
        public ECCallState callState;
        public int reason;
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);

        void onVideoRatioChanged(VideoRatio videoRatio);

        void onSwitchCallMediaTypeRequest(String callId, CallType callType);

        void onSwitchCallMediaTypeResponse(String callId, CallType callType);

        void onDtmfReceived(String callId, char dtmf);
    }

    private final Handler handler;
    private final Set<String> openCalls = new HashSet<String>();
    private OnVoIPListener listener;
    private int lastCallNo = 0;

    ECVoIPCallManager(Handler handler) {
        this.handler = handler;
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    public String makeCall(CallType callType, String number) {
        lastCallNo++;
        String callId = "call-" + lastCallNo;
        openCalls.add(callId);
        report(callId, ECCallState.ECCALL_FAILED, ECError.SERVICE_NOT_AVAILABLE);
        return callId;
    }

    public void releaseCall(String callId) {
        report(callId, ECCallState.ECCALL_RELEASED, 0);
    }

    // 只报告仍未结束的呼叫；报告后呼叫即结束
    private void report(final String callId, final ECCallState state, final int reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!openCalls.remove(callId) || listener == null) {
                    return;
                }
                VoIPCall call = new VoIPCall();
                call.callId = callId;
                call.callState = state;
                call.reason = reason;
                listener.onCallEvents(call);
            }
        });
    }
}
