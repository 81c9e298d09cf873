/*
 * Handles the result of corner-point detection on a preview frame. On success it notifies the
 * listener and starts a DetectRecognizeTask on the same image bytes, whose result reaches
 * canRecognizeCallback. On failure it re-arms the one-shot preview callback for the next frame,
 * and nothing happens once the camera has been released.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.os.AsyncTask;
import android.util.Log;

class DetectCornerPointsCallback {
	
	final OCRCapture ocrCapture;

	DetectCornerPointsCallback(OCRCapture ocrCapture) {
		this.ocrCapture = ocrCapture;
	}

	public void onDetectCornerPoints2(boolean result, byte[] imageData) {
        Log.v(ocrCapture.TAG, "onDetectCornerPoints(), result = " + result);
			if (ocrCapture.cameraPreview.getCamera() != null) {
				if (result) {
						if (ocrCapture.captureListener != null) {
							ocrCapture.captureListener.onCaptureEventStateChange(CaptureEvent.CAPTURE_EVENT_PREVIEW_DETECT_CORNER_POINTS_SUCCESS);
						}
						// Only one check runs at a time: a task still pending is cancelled and
						// replaced, while a running one makes this frame be dropped.
						if (ocrCapture.detectRecognizeTask != null) {
							AsyncTask.Status status = ocrCapture.detectRecognizeTask.getStatus();
							if (AsyncTask.Status.PENDING == status) {
                                ocrCapture.detectRecognizeTask.cancel(false);
							} else if (AsyncTask.Status.RUNNING == status) {
								Log.w(ocrCapture.TAG, "DetectCanBeRecognizeTask is running...");
								return;
							}
						}

                        ocrCapture.detectRecognizeTask = new DetectRecognizeTask(ocrCapture.engineCapture, imageData, ocrCapture.canRecognizeCallback);
                        ocrCapture.detectRecognizeTask.execute();
				} else {
					ocrCapture.cameraPreview.getCamera().setOneShotPreviewCallback(ocrCapture.previewCallback);
				}
			}
	}
}
