/*
 * Runs ocrCapture.recognizeImage on one frame's bytes off the main thread and passes the Boolean
 * result to the CanRecognizeCallback on the main thread, unless the callback was cleared first.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.os.AsyncTask;

final class DetectRecognizeTask extends AsyncTask<Object, Void, Boolean> {
	private OCRCapture ocrCapture;
	private byte[] imageData;
    private CanRecognizeCallback callback;

	public DetectRecognizeTask(OCRCapture capture, byte[] data,
			CanRecognizeCallback canRecognizeCallback) {
		this.ocrCapture = capture;
		this.imageData = data;
        this.callback = canRecognizeCallback;
	}
	
	public final void clearCallback(CanRecognizeCallback canRecognizeCallback) {
		callback = null;
	}
	
	@Override
	protected final Boolean doInBackground(Object... params) {
        // execute() is called with no arguments, so the inputs come from the constructor rather
        // than params.
        return ocrCapture.recognizeImage(imageData);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.onDetectCanBeRecognize2(result);
	}
}
