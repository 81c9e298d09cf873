/*
 * Preview frame callback for OCRCapture. When captureMode is not 0 and preview recognition is
 * enabled, it starts a PreviewRecognizeTask on the frame with the current preview width and
 * height, and that task's result goes to previewResultCallback.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.hardware.Camera;
import android.os.AsyncTask;

final class PreviewFrameHandler implements Camera.PreviewCallback {
    private OCRCapture ocrCapture;
    
    PreviewFrameHandler(OCRCapture capture) {
        this.ocrCapture = capture;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if ((camera != null) && (ocrCapture.captureMode != 0)) {
            if (ocrCapture.isPreviewRecognizeEnable()) {
                // If the previous preview task is still running, this frame is dropped.
                if (ocrCapture.previewRecognizeTask != null) {
                    AsyncTask.Status status = ocrCapture.previewRecognizeTask.getStatus();
                    if (AsyncTask.Status.PENDING == status) {
                        ocrCapture.detectRecognizeTask.cancel(false);
                    } else if (AsyncTask.Status.RUNNING == status) {
                        return;
                    }
                }
                // The size is read from the camera parameters because the raw frame bytes carry no
                // dimensions.
                Camera.Size size = camera.getParameters().getPreviewSize();
                ocrCapture.previewRecognizeTask = new PreviewRecognizeTask(ocrCapture.engineCapture, data, size.width, size.height, ocrCapture.previewResultCallback);
                ocrCapture.previewRecognizeTask.execute();
                return;
            }
        }
    }
}
