/*
 * Listener for the channel-id upload started in MyPushMessageReceiver.onBind; a completed response
 * is only written to the debug log, and errors are ignored.
 */
package com.dalralio.lawyerapp.receiver;

import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.utils.CommonUtils;

class ReceiverCallback implements ApiCallback {
    final MyPushMessageReceiver receiver;

    ReceiverCallback(MyPushMessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onError(Exception exception, int number) {
    }

    @Override
    public void onComplete(String result, int number) {
        CommonUtils.logDebug("aaa", result);
    }
}
