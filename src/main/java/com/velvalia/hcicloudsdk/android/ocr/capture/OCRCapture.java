/*
 * Drives a camera capture and OCR flow. Init checks for a camera, starts the OCR engine and opens
 * the camera; start begins preview; stop focuses, with a three-second fallback, and takes a
 * picture. The picture goes to the listener and is recognised on a background thread, either
 * automatically or when the caller calls hciOcrCaptureRecog. captureState decides which public
 * calls are allowed, and the hciOcrCapture methods report failures as CaptureErrCode values.
 * Release can put off the engine shutdown until background recognitions have finished.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

import com.velvalia.hcicloudsdk.api.ocr.HciCloudOcr;
import com.velvalia.hcicloudsdk.common.ocr.OcrCornersResult;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照识别组件：摄像头预览、预览帧检测、聚焦拍照，并调用OCR引擎识别拍得的图片。
 * 结果通过 OCRCaptureListener 在主线程通知。
 *
 * captureMode 0：拍照后等调用者调用 hciOcrCaptureRecog；1：拍照后自动识别（开始时给了识别配置）。
 */
@SuppressWarnings("deprecation")
public class OCRCapture {

    static final String TAG = "OCRCapture";

    /** 聚焦超时（毫秒），超时后不等聚焦直接拍照 */
    private static final long AUTO_FOCUS_TIMEOUT = 3000;

    /**
     * Main-looper handler that runs the focus timeout and delivers recognition results, so
     * listener callbacks from those paths run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean inited = false;

    OCRCaptureListener captureListener;
    CameraPreview cameraPreview;
    /**
     * Checked by start (IDLE only), stop (PREVIEW only) and recognise (anything but RECOGNIZING);
     * set back to IDLE when a recognition ends and on release.
     */
    CaptureState captureState = CaptureState.CAPTURE_STATE_IDLE;

    /** 识别引擎（本组件） */
    OCRCapture engineCapture;
    Camera.PreviewCallback previewCallback;
    private AutoFocusHandler autoFocusHandler;
    private PictureTakenHandler pictureTakenHandler;
    CanRecognizeCallback canRecognizeCallback;
    DetectCornerPointsCallback previewResultCallback;
    PreviewRecognizeTask previewRecognizeTask;
    DetectRecognizeTask detectRecognizeTask;

    /**
     * Enabled by start and disabled by release; it rounds the raw sensor angle to a quarter turn.
     */
    OrientationSensor orientationSensor;
    int deviceOrientation = 0;

    /**
     * Set by start from whether a config was given: 0 waits for hciOcrCaptureRecog after capture,
     * 1 recognises with ocrConfig.
     */
    int captureMode = 0;
    boolean autoTakePicture = false;
    /**
     * Set when auto focus starts and cleared by doTakePicture.
     */
    boolean isNeedTakePictureAfterFocus = false;
    /** 识别能力（配置中的 capKey） */
    String ocrType;
    /** 识别配置 */
    String ocrConfig;

    /** 最近一次预览检测到的四角 */
    private OcrCornersResult cornersResult;
    /**
     * Frame size from the last detectCornerPoints call; recognizeImage uses it to decode the NV21
     * data, so detection has to run first on frames of the same size.
     */
    private int previewWidth;
    private int previewHeight;
    /** 正在进行的识别线程数（主线程读写） */
    private int runningRecognitions = 0;
    /** 识别线程结束后再释放引擎 */
    private boolean engineReleasePending = false;

    private final Camera.ErrorCallback cameraErrorHandler = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            Log.e(TAG, "camera error = " + error);
            // Any numeric camera error reaches the listener as the same device init error code.
            captureListener.onCaptureEventError(CaptureEvent.CAPTURE_EVENT_CAMERA_ERROR,
                    CaptureErrCode.CAPTURE_ERR_DEVICE_INIT);
        }
    };

    private final Runnable autoFocusTimeout = new Runnable() {
        @Override
        public void run() {
            // It only acts while the state is still FOCUSING; once capture has moved on, the
            // timeout does nothing.
            if (captureState == CaptureState.CAPTURE_STATE_FOCUSING) {
                Log.w(TAG, "auto focus timeout, take picture without focus");
                // Passing true also cancels the camera's pending auto focus before the picture is
                // taken.
                cancelAutoFocusTimeout(true);
                doTakePicture(cameraPreview.getCamera());
            }
        }
    };

    /**
     * 初始化：检查摄像头，初始化识别引擎，打开摄像头
     */
    public int hciOcrCaptureInit(Context context, String config, OCRCaptureListener listener) {
        // A second init without a release is rejected and leaves the first setup untouched.
        if (inited) {
            return CaptureErrCode.CAPTURE_ERR_ALREADY_INITED;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return CaptureErrCode.CAPTURE_ERR_NO_FEATURE_CAMERA;
        }
        // The engine starts before the camera opens, so a camera failure has to release it again.
        if (HciCloudOcr.hciOcrInit(config) != 0) {
            return CaptureErrCode.CAPTURE_ERR_ENGINE_INIT;
        }
        this.context = context;
        captureListener = listener;
        engineCapture = this;
        // The callbacks are created before CameraPreview, which takes previewCallback when it is
        // constructed.
        previewCallback = new PreviewFrameHandler(this);
        autoFocusHandler = new AutoFocusHandler(this);
        pictureTakenHandler = new PictureTakenHandler(this);
        canRecognizeCallback = new CanRecognizeCallback(this);
        previewResultCallback = new DetectCornerPointsCallback(this);
        cameraPreview = new CameraPreview(context, previewCallback, cameraErrorHandler);
        if (cameraPreview.getCamera() == null) {
            // The engine is released here so that a later init can start from scratch.
            HciCloudOcr.hciOcrRelease();
            cameraPreview = null;
            return CaptureErrCode.CAPTURE_ERR_CAMERA_OPEN;
        }
        orientationSensor = new OrientationSensor(context);
        // Set only after every check has passed, so each early return leaves the object
        // uninitialised.
        inited = true;
        setCaptureState(CaptureState.CAPTURE_STATE_IDLE);
        return CaptureErrCode.CAPTURE_ERR_NONE;
    }

    public View getCameraPreview() {
        return cameraPreview;
    }

    /**
     * 开始预览。recogConfig 为识别配置（如 "capKey=...,domain=..."），给出时拍照后自动识别，
     * 为 null 时拍照后等调用者调用 hciOcrCaptureRecog；配置中 autoTakePicture=yes 时预览帧可识别即自动拍照。
     */
    public int hciOcrCaptureStart(String recogConfig) {
        if (!inited) {
            return CaptureErrCode.CAPTURE_ERR_NOT_INITED;
        }
        if (captureState != CaptureState.CAPTURE_STATE_IDLE) {
            return CaptureErrCode.CAPTURE_ERR_STATE_ILLEGAL;
        }
        ocrConfig = recogConfig;
        // For "capKey=a,autoTakePicture=YES" this gives ocrType "a", mode 1 and autoTakePicture
        // true; a null config gives a null type, mode 0 and false.
        ocrType = configValue(recogConfig, "capKey");
        captureMode = recogConfig == null ? 0 : 1;
        autoTakePicture = "yes".equalsIgnoreCase(configValue(recogConfig, "autoTakePicture"));
        // Drops corners from an earlier session so they are not sent with the new picture.
        cornersResult = null;
        orientationSensor.enable();
        // 画面未就绪时直接返回，由 surfaceChanged 开始预览
        cameraPreview.configureAndStartPreview();
        // The listener hears PREVIEW_BEGIN and the state becomes PREVIEW even when the real
        // preview starts later.
        captureListener.onCaptureEventStateChange(CaptureEvent.CAPTURE_EVENT_PREVIEW_BEGIN);
        setCaptureState(CaptureState.CAPTURE_STATE_PREVIEW);
        return CaptureErrCode.CAPTURE_ERR_NONE;
    }

    /**
     * 停止预览，聚焦后拍照，用开始时的识别配置
     */
    public int hciOcrCaptureStopAndRecog() {
        // Uses the type and config saved by start, so in mode 0 both are null.
        return hciOcrCaptureStopAndRecog(true, ocrType, ocrConfig);
    }

    /**
     * Callers in this package can skip focusing or pass another type and config; either way
     * ocrType and ocrConfig are overwritten for the rest of the session.
     */
    final int hciOcrCaptureStopAndRecog(boolean needFocus, String type, String config) {
        if (!inited) {
            return CaptureErrCode.CAPTURE_ERR_NOT_INITED;
        }
        // Allowed only from PREVIEW, so a second stop while focusing or capturing is rejected.
        if (captureState != CaptureState.CAPTURE_STATE_PREVIEW) {
            return CaptureErrCode.CAPTURE_ERR_STATE_ILLEGAL;
        }
        Camera camera = cameraPreview.getCamera();
        if (camera == null || !cameraPreview.isPreviewing()) {
            return CaptureErrCode.CAPTURE_ERR_CAPTURE;
        }
        ocrType = type;
        ocrConfig = config;
        if (needFocus && cameraPreview.isAutoFocusSupported()) {
            // The state moves to FOCUSING and the timeout is armed before autoFocus, so a focus
            // request that never answers still ends in a picture.
            isNeedTakePictureAfterFocus = true;
            setCaptureState(CaptureState.CAPTURE_STATE_FOCUSING);
            mainHandler.postDelayed(autoFocusTimeout, AUTO_FOCUS_TIMEOUT);
            try {
                camera.autoFocus(autoFocusHandler);
            } catch (RuntimeException e) {
                Log.w(TAG, "autoFocus failed: " + e.getMessage());
                // If autoFocus throws, the timeout is dropped without cancelling focus and the
                // picture is taken unfocused.
                cancelAutoFocusTimeout(false);
                doTakePicture(camera);
            }
        } else {
            doTakePicture(camera);
        }
        return CaptureErrCode.CAPTURE_ERR_NONE;
    }

    /**
     * 识别拍得的图片（captureMode 0 时由调用者在 onCaptureEventCapturing 之后调用）
     */
    public int hciOcrCaptureRecog(byte[] imageData, String recogConfig, OcrCornersResult corners) {
        if (!inited) {
            return CaptureErrCode.CAPTURE_ERR_NOT_INITED;
        }
        // Only a running recognition blocks this call; any other state, PREVIEW included, is
        // accepted.
        if (captureState == CaptureState.CAPTURE_STATE_RECOGNIZING) {
            return CaptureErrCode.CAPTURE_ERR_STATE_ILLEGAL;
        }
        setCaptureState(CaptureState.CAPTURE_STATE_RECOGNIZING);
        startRecognize(imageData, recogConfig, corners);
        return CaptureErrCode.CAPTURE_ERR_NONE;
    }

    /**
     * 释放摄像头和识别引擎
     */
    public int hciOcrCaptureRelease() {
        if (!inited) {
            return CaptureErrCode.CAPTURE_ERR_NOT_INITED;
        }
        // Cleared first, so recognition results posted later find it false and skip the listener.
        inited = false;
        cancelAutoFocusTimeout(false);
        if (previewRecognizeTask != null) {
            previewRecognizeTask.clearCallback();
            previewRecognizeTask.cancel(true);
            previewRecognizeTask = null;
        }
        if (detectRecognizeTask != null) {
            // Each preview task has its callback cleared before it is cancelled and its reference
            // dropped.
            detectRecognizeTask.clearCallback(canRecognizeCallback);
            detectRecognizeTask.cancel(true);
            detectRecognizeTask = null;
        }
        orientationSensor.disable();
        // A recognition still in flight owns the engine; its result runnable releases the engine
        // when the count reaches zero.
        if (runningRecognitions > 0) {
            // 识别线程仍在使用引擎，识别结束后再释放
            engineReleasePending = true;
        } else {
            HciCloudOcr.hciOcrRelease();
        }
        setCaptureState(CaptureState.CAPTURE_STATE_IDLE);
        try {
            // A camera release failure is reported only after the engine, the sensor and the state
            // have already been shut down.
            cameraPreview.releaseCamera();
        } catch (RuntimeException e) {
            Log.e(TAG, "release camera error: " + e.getMessage());
            return CaptureErrCode.CAPTURE_ERR_RELEASE;
        }
        return CaptureErrCode.CAPTURE_ERR_NONE;
    }

    final void setCaptureState(CaptureState state) {
        Log.v(TAG, "capture state: " + captureState + " -> " + state);
        captureState = state;
    }

    /** 预览中才检测预览帧 */
    final boolean isPreviewRecognizeEnable() {
        return captureState == CaptureState.CAPTURE_STATE_PREVIEW;
    }

    /** 取消聚焦超时；cancelFocus 时同时取消摄像头的聚焦 */
    final void cancelAutoFocusTimeout(boolean cancelFocus) {
        // Removing the timeout is harmless when none is queued.
        mainHandler.removeCallbacks(autoFocusTimeout);
        Camera camera = cameraPreview.getCamera();
        if (cancelFocus && camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.w(TAG, "cancelAutoFocus failed: " + e.getMessage());
            }
        }
    }

    final void doTakePicture(Camera camera) {
        isNeedTakePictureAfterFocus = false;
        // The state becomes CAPTURING before takePicture, so the timeout runnable, which checks
        // for FOCUSING, cannot start a second capture.
        setCaptureState(CaptureState.CAPTURE_STATE_CAPTURING);
        try {
            camera.takePicture(null, null, pictureTakenHandler);
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed: " + e.getMessage());
            // On failure the state goes back to PREVIEW, so stop may be called again.
            setCaptureState(CaptureState.CAPTURE_STATE_PREVIEW);
            captureListener.onCaptureEventError(CaptureEvent.CAPTURE_EVENT_CAMERA_ERROR,
                    CaptureErrCode.CAPTURE_ERR_CAPTURE);
        }
    }

    /** 拍得的图片交给调用者；自动识别模式下接着识别 */
    final void processWhenPictureTaken(byte[] imageData) {
        Log.v(TAG, "processWhenPictureTaken(), deviceOrientation = " + deviceOrientation);
        // The corners are the last successful preview detection since start, or null if there was
        // none.
        captureListener.onCaptureEventCapturing(CaptureEvent.CAPTURE_EVENT_CAPTURING, imageData, cornersResult);
        // 自动识别时 PictureTakenHandler 已置为识别中；模式 0 时调用者已在回调里开始识别，不再重复
        if (captureMode != 0 && captureState == CaptureState.CAPTURE_STATE_RECOGNIZING) {
            startRecognize(imageData, ocrConfig, cornersResult);
        }
    }

    final void savePictureByteToSDCard(String fileName, byte[] imageData) {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            out.write(imageData);
        } catch (IOException e) {
            Log.e(TAG, "save picture error: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 在预览帧中检测证件四角（后台线程） */
    final boolean detectCornerPoints(byte[] frameData, int width, int height) {
        // The size is stored even when detection fails, for recognizeImage to use.
        previewWidth = width;
        previewHeight = height;
        OcrCornersResult corners = new OcrCornersResult();
        if (HciCloudOcr.hciOcrDetectCorner(frameData, width, height, corners) != 0) {
            return false;
        }
        // Replaced only on success, so a failed frame keeps the last good corners.
        cornersResult = corners;
        return true;
    }

    /** 识别一帧预览图，认出文字即为可识别（后台线程） */
    final boolean recognizeImage(byte[] frameData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The NV21 frame is compressed to JPEG at quality 90 over the whole frame before
            // recognition.
            YuvImage image = new YuvImage(frameData, ImageFormat.NV21, previewWidth, previewHeight, null);
            image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 90, out);
        } catch (RuntimeException e) {
            Log.e(TAG, "preview frame to jpeg error: " + e.getMessage());
            return false;
        }
        OcrRecogResult result = new OcrRecogResult();
        // A frame is recognisable when the engine returns 0 and gives non-empty text; it uses the
        // session config and the latest corners.
        return HciCloudOcr.hciOcrRecog(out.toByteArray(), ocrConfig, cornersResult, result) == 0
                && !TextUtils.isEmpty(result.getResultText());
    }

    // 在后台线程识别，结果回到主线程；识别结束后回到未开始状态
    private void startRecognize(final byte[] imageData, final String config, final OcrCornersResult corners) {
        // Incremented before the thread starts and decremented in the posted runnable, so release
        // can see any recognition in flight.
        runningRecognitions++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OcrRecogResult result = new OcrRecogResult();
                // The engine call runs on the background thread; only the error code and result
                // are posted back.
                final int err = HciCloudOcr.hciOcrRecog(imageData, config, corners, result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runningRecognitions--;
                        // After release the listener is not called; the last recognition to finish
                        // performs the engine release that was put off.
                        if (!inited) {
                            if (engineReleasePending && runningRecognitions == 0) {
                                engineReleasePending = false;
                                HciCloudOcr.hciOcrRelease();
                            }
                            return;
                        }
                        // The state returns to IDLE before the listener is notified, so the
                        // listener may call hciOcrCaptureStart from inside the callback.
                        setCaptureState(CaptureState.CAPTURE_STATE_IDLE);
                        if (err != 0) {
                            Log.e(TAG, "hciOcrRecog error = " + err);
                            captureListener.onCaptureEventError(CaptureEvent.CAPTURE_EVENT_RECOGNIZE_ERROR,
                                    CaptureErrCode.CAPTURE_ERR_RECOGNIZE);
                        } else {
                            captureListener.onCaptureEventRecogFinish(CaptureEvent.CAPTURE_EVENT_RECOGNIZE_FINISH,
                                    result);
                        }
                    }
                });
            }
        }).start();
    }

    // 取 "key=value,key=value" 中 key 的值
    private static String configValue(String config, String key) {
        if (config == null) {
            return null;
        }
        // Splits on commas, trims and matches keys ignoring case: in "capKey = x, domain=y",
        // capKey gives "x". Items with no '=' or an empty key are skipped, and the first match
        // wins.
        for (String item : config.split(",")) {
            int eq = item.indexOf('=');
            if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return item.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /** 设备方向（0/90/180/270），拍照时读取 */
    static final class OrientationSensor extends OrientationEventListener {
        private int orientation = 0;

        OrientationSensor(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // Unknown readings, such as a device lying flat, keep the last orientation.
            if (degrees == ORIENTATION_UNKNOWN) {
                return;
            }
            // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, 314 gives 359/90 = 3,
            // so 270, and 316 gives 361/90 % 4 = 0.
            orientation = ((degrees + 45) / 90 % 4) * 90;
        }

        int getDeviceOrientation() {
            return orientation;
        }
    }
}
