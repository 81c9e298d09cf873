/*
 * Autofocus callback for OCRCapture. On success it reports focus success and either cancels the
 * focus timeout and takes the picture, when a shot was waiting on focus, or returns to preview. In
 * every case it then reports preview begin, sets the preview state and re-arms the one-shot
 * preview callback.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.hardware.Camera;
import android.util.Log;

final class AutoFocusHandler implements Camera.AutoFocusCallback  {
    private OCRCapture ocrCapture;
    
    AutoFocusHandler(OCRCapture capture) {
        this.ocrCapture = capture;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera paramCamera)
    {
        Log.i(ocrCapture.TAG, "---AutoFocusCallback--- success = " + success + ", isNeedTakePictureAfterFocus = " + ocrCapture.isNeedTakePictureAfterFocus);
        // A failed focus skips straight to the shared preview-restart steps below.
        if(success) {
            ocrCapture.captureListener.onCaptureEventStateChange(CaptureEvent.CAPTURE_EVENT_FOCUS_SUCCESS);

            if (ocrCapture.isNeedTakePictureAfterFocus) {
                ocrCapture.cancelAutoFocusTimeout(false);
                ocrCapture.doTakePicture(paramCamera);
            } else {
                ocrCapture.captureListener.onCaptureEventStateChange(CaptureEvent.CAPTURE_EVENT_PREVIEW_BEGIN);
                ocrCapture.setCaptureState(CaptureState.CAPTURE_STATE_PREVIEW);
            }

        }

        ocrCapture.captureListener.onCaptureEventStateChange(CaptureEvent.CAPTURE_EVENT_PREVIEW_BEGIN);
        ocrCapture.setCaptureState(CaptureState.CAPTURE_STATE_PREVIEW);

        // 每次聚焦后重新设置单次预览回调
        ocrCapture.cameraPreview.requestOneShotPreview();
    }
}
