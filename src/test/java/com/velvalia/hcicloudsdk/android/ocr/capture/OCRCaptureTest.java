/*
 * Drives OCRCapture through its call sequence against Robolectric's shadow camera: init, start the
 * preview, stop and recognise, a forced autofocus success that delivers image bytes, then
 * recognition on those bytes. One listener appends every event to a single list, so order can be
 * checked across state, error, capture and recognition callbacks. It also keeps the latest image
 * and result in fields for the test to read. The second test checks the error codes returned when
 * calls come out of order or the device has no camera.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import com.velvalia.hcicloudsdk.common.ocr.OcrCornersResult;
import com.velvalia.hcicloudsdk.common.ocr.OcrInitParam;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OCRCaptureTest {
    private final List<CaptureEvent> events = new ArrayList<CaptureEvent>();
    private byte[] captured;
    private OcrRecogResult recogResult;
    private Application app;

    private final OCRCaptureListener listener = new OCRCaptureListener() {
        @Override
        public void onCaptureEventStateChange(CaptureEvent captureEvent) {
            events.add(captureEvent);
        }

        @Override
        public void onCaptureEventError(CaptureEvent captureEvent, int errorCode) {
            events.add(captureEvent);
        }

        @Override
        public void onCaptureEventRecogFinish(CaptureEvent captureEvent, OcrRecogResult result) {
            events.add(captureEvent);
            recogResult = result;
        }

        @Override
        public void onCaptureEventCapturing(CaptureEvent captureEvent, byte[] imageData, OcrCornersResult corners) {
            events.add(captureEvent);
            captured = imageData;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with the camera feature present; the second test removes it near its
        // end.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @Test
    public void startFocusCaptureThenRecogniseFindsNoText() throws Exception {
        OCRCapture capture = new OCRCapture();
        assertEquals(CaptureErrCode.CAPTURE_ERR_NONE,
                capture.hciOcrCaptureInit(app, new OcrInitParam().getStringConfig(), listener));
        // Gives the preview surface a 640×480 size before the preview is started.
        capture.cameraPreview.surfaceChanged(capture.cameraPreview.getHolder(), 0, 640, 480);

        assertEquals(CaptureErrCode.CAPTURE_ERR_NONE, capture.hciOcrCaptureStart(null));
        assertEquals(CaptureState.CAPTURE_STATE_PREVIEW, capture.captureState);
        assertEquals(CaptureErrCode.CAPTURE_ERR_NONE, capture.hciOcrCaptureStopAndRecog());
        // Stopping does not capture at once: the capture waits in the focusing state for
        // autofocus.
        assertEquals(CaptureState.CAPTURE_STATE_FOCUSING, capture.captureState);

        Camera camera = capture.cameraPreview.getCamera();
        // Fires the pending autofocus callback with success; the image bytes must then reach
        // onCaptureEventCapturing.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertNotNull(captured);
        assertEquals(CaptureErrCode.CAPTURE_ERR_NONE, capture.hciOcrCaptureRecog(captured, null, null));
        // Recognition finishes asynchronously, so this polls for about five seconds, idling the
        // main looper so the result callback can run.
        for (int i = 0; i < 500 && recogResult == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The captured frame yields no text, and the capture is back in the idle state.
        assertEquals("", recogResult.getResultText());
        assertEquals(CaptureState.CAPTURE_STATE_IDLE, capture.captureState);
        assertEquals(CaptureEvent.CAPTURE_EVENT_PREVIEW_BEGIN, events.get(0));
        // Focus success, capture finish and capturing must arrive back to back, in that order.
        assertEquals(events.indexOf(CaptureEvent.CAPTURE_EVENT_FOCUS_SUCCESS) + 1,
                events.indexOf(CaptureEvent.CAPTURE_EVENT_CAPTURE_FINISH));
        assertEquals(events.indexOf(CaptureEvent.CAPTURE_EVENT_CAPTURE_FINISH) + 1,
                events.indexOf(CaptureEvent.CAPTURE_EVENT_CAPTURING));
        assertEquals(CaptureEvent.CAPTURE_EVENT_RECOGNIZE_FINISH, events.get(events.size() - 1));
        assertEquals(CaptureErrCode.CAPTURE_ERR_NONE, capture.hciOcrCaptureRelease());
    }

    @Test
    public void callsOutOfOrderAreRefused() {
        OCRCapture capture = new OCRCapture();
        // Starting before init is refused as not initialised.
        assertEquals(CaptureErrCode.CAPTURE_ERR_NOT_INITED, capture.hciOcrCaptureStart(null));
        capture.hciOcrCaptureInit(app, "", listener);
        assertEquals(CaptureErrCode.CAPTURE_ERR_ALREADY_INITED, capture.hciOcrCaptureInit(app, "", listener));
        // Stop-and-recognise before any start, and a second start, are both refused as illegal
        // states.
        assertEquals(CaptureErrCode.CAPTURE_ERR_STATE_ILLEGAL, capture.hciOcrCaptureStopAndRecog());
        capture.hciOcrCaptureStart(null);
        assertEquals(CaptureErrCode.CAPTURE_ERR_STATE_ILLEGAL, capture.hciOcrCaptureStart(null));
        capture.hciOcrCaptureRelease();

        // With the camera feature withdrawn, a fresh instance refuses to initialise.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertEquals(CaptureErrCode.CAPTURE_ERR_NO_FEATURE_CAMERA, new OCRCapture().hciOcrCaptureInit(app, "", listener));
    }
}
