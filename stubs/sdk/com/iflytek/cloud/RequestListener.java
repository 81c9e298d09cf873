package com.iflytek.cloud;

import android.os.Bundle;

/** Stand-in for iFlytek's RequestListener: how a FaceRequest reports back. */
public interface RequestListener {

	void onEvent(int eventType, Bundle params);

	void onBufferReceived(byte[] buffer);

	void onCompleted(SpeechError error);
}
