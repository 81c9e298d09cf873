/*
 * Receives the result of a recognizability check on a preview frame and decides what OCRCapture
 * does next. Only a positive result, while preview is running with auto take picture on, calls
 * hciOcrCaptureStopAndRecog with the current OCR type and config. Every other case re-arms the
 * one-shot preview callback so the next frame is checked, and nothing happens once the camera has
 * been released.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.util.Log;

class CanRecognizeCallback {
	
	final OCRCapture ocrCapture;

	CanRecognizeCallback(OCRCapture ocrCapture) {
		this.ocrCapture = ocrCapture;
	}

	public void onDetectCanBeRecognize2(boolean result) {
        Log.v(ocrCapture.TAG, "onDetectCanBeRecognize(), result = " + result + ", isAutoTakePicture = " + ocrCapture.autoTakePicture);
        if (ocrCapture.cameraPreview.getCamera() != null) {

            if (result) {
                // The listener is optional here and is checked for null before it is notified.
                if (ocrCapture.captureListener != null) {
                    ocrCapture.captureListener.onCaptureEventStateChange(CaptureEvent.CAPTURE_EVENT_PREVIEW_DETECT_CAN_BE_RECOGNIZE_SUCCESS);
                }
                // 预览状态且开启自动拍照时，停止预览并识别
                if (ocrCapture.cameraPreview.isPreviewing()) {
                    if (ocrCapture.autoTakePicture) {
                        int err = ocrCapture.hciOcrCaptureStopAndRecog(false, ocrCapture.ocrType, ocrCapture.ocrConfig);
                        Log.v(ocrCapture.TAG, "hciOcrCaptureStopAndRecog(), errorCode = " + err);
                    } else {
                        ocrCapture.cameraPreview.getCamera().setOneShotPreviewCallback(ocrCapture.previewCallback);
                    }
                } else {
                    ocrCapture.cameraPreview.getCamera().setOneShotPreviewCallback(ocrCapture.previewCallback);
                }
            } else {
                ocrCapture.cameraPreview.getCamera().setOneShotPreviewCallback(ocrCapture.previewCallback);
            }
        }
	}
}
