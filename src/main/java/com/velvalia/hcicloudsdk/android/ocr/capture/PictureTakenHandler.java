/*
 * Camera picture callback for OCRCapture. After a shot it notifies the listener and records the
 * device orientation when a sensor is present. For JPEG data it saves the image, stops preview,
 * sets the next capture state from captureMode and hands the bytes to processWhenPictureTaken;
 * data in any other format is only logged.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;

final class PictureTakenHandler implements Camera.PictureCallback  {
    private OCRCapture ocrCapture;

    /**
     * True when assertions are off for OCRCapture, so an unknown capture mode throws only when
     * assertions are enabled.
     */
    private static boolean assertionsDisabled
            = !OCRCapture.class.desiredAssertionStatus();
    
    PictureTakenHandler(OCRCapture capture) {
        this.ocrCapture = capture;
    }

    @Override
    public final void onPictureTaken(byte[] imageData, Camera c)
    {
    	Log.i(ocrCapture.TAG, "---PictureCallback---");
    	ocrCapture.captureListener.onCaptureEventStateChange(CaptureEvent.CAPTURE_EVENT_CAPTURE_FINISH);
    	// 获取设备方向
    	if(ocrCapture.orientationSensor != null) {
    		ocrCapture.deviceOrientation = ocrCapture.orientationSensor.getDeviceOrientation();
    	}
    	
        if (c.getParameters().getPictureFormat() == ImageFormat.JPEG) {
        	ocrCapture.savePictureByteToSDCard("capture.jpg", imageData);
        	
            // 停止预览
            try {
                ocrCapture.cameraPreview.getCamera().stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Modes 1, 2 and 3 go straight to recognizing, while mode 0 waits for the user to call
            // the recognize method.
            if (ocrCapture.captureMode == 2 
            		|| ocrCapture.captureMode == 1 
            		|| ocrCapture.captureMode == 3) {
                ocrCapture.setCaptureState(CaptureState.CAPTURE_STATE_RECOGNIZING);
            } else if (ocrCapture.captureMode == 0) {
                ocrCapture.setCaptureState(CaptureState.CAPTURE_STATE_WAITING_USER_CALL_RECOG_METHOD);
            } else {
                if (!assertionsDisabled)
                    throw new AssertionError();
            }
            
            // 开始处理
            ocrCapture.processWhenPictureTaken(imageData);
        } else {
            Log.e(ocrCapture.TAG, "parameters.getPictureFormat() is not JPEG.");
        }
    }
}
