package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for iFlytek's FaceRequest. Face registration and verification are a cloud service that
 * can't be had here: each request ends, on the main thread, with onCompleted(SpeechError
 * SERVICE_NOT_AVAILABLE) and no result buffer. cancel() drops an answer not yet given.
 */
public class FaceRequest {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending;

	public FaceRequest(Context context) {
	}

	public void setParameter(String key, String value) {
	}

	public int sendRequest(byte[] data, final RequestListener listener) {
		cancel();
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				listener.onCompleted(new SpeechError(SpeechError.SERVICE_NOT_AVAILABLE, "人脸识别服务不可用"));
			}
		};
		handler.post(pending);
		return 0;
	}

	public void cancel() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
