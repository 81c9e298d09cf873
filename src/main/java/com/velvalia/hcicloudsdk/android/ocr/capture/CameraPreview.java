/*
 * SurfaceView that owns the device camera for OCR capture and shows its preview on the view's
 * surface. The camera is opened when the object is created and reopened in surfaceCreated after a
 * release. surfaceChanged records the surface size and marks it ready, and
 * configureAndStartPreview then picks focus mode, focus area, preview and picture sizes and starts
 * preview with a one-shot frame callback. previewState and surfaceReady together tell callers
 * whether frames are flowing, and surfaceDestroyed releases the camera.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velvalia.hcicloudsdk.common.utils.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Deprecation warnings are suppressed because the class is built on the old
 * android.hardware.Camera API.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();

    private SurfaceHolder surfaceHolder = null;
    /**
     * Set only when configureAndStartPreview finds auto focus listed, so it stays false until the
     * first configuration.
     */
    private boolean autoFocusSupported = false;
    /**
     * Opened at field initialisation, so constructing the view claims the camera; openCamera
     * yields null if the open fails.
     */
    private Camera camera = openCamera();
    /**
     * Surface size from the latest surfaceChanged, used as the target for the preview size choice.
     */
    private int previewWidth;
    private int previewHeight;
    private Camera.PreviewCallback previewCallback;
    private Camera.ErrorCallback errorCallback;

    /**
     * PREVIEWING only between a successful startPreview and the next stop; it starts as STOPPED.
     */
    private int previewState;
    static final int PREVIEW_STATE_PREVIEWING = 0;
    static final int PREVIEW_STATE_STOPPED = 1;
    /**
     * True from surfaceChanged until surfaceDestroyed; configureAndStartPreview does nothing while
     * it is false.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera.ErrorCallback errorCallback) {
        super(context);
        this.previewCallback = previewCallback;
        this.errorCallback = errorCallback;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewState = PREVIEW_STATE_STOPPED;
    }

    // 选取照片大小，照片大小无需与预览大小一样
    // X10i机型的像素下限为200万，其他机型为300万
    private static Camera.Size getOptimalPictureSize2(List<Camera.Size> sizes) {

        Camera.Size optimalSize = null;

        Log.i(TAG, "getOptimalPictureSize().");
        for (Camera.Size size : sizes) {
            Log.i(TAG, "support picture size = width " + size.width + " & height " + size.height);
        }

        String model = Build.MODEL;
        Log.v(TAG, "model = " + model);

        long sizeLimit;
        if ("X10i".equals(model)) {
            sizeLimit = 2 * 1000000;
        } else {
            sizeLimit = 3 * 1000000;
        }

        // 从头依次取不低于下限的尺寸，遇到低于下限的即停止
        for (Camera.Size size : sizes) {
            // The first pass keeps the last size of the leading run that meets the limit: with
            // sizes of 4000000, 3145728 and 2073600 pixels against a limit of 3000000 it ends on
            // 3145728. A list that starts below the limit yields nothing here.
            if ((size.width * size.height) < sizeLimit) {
                break;
            }
            optimalSize = size;
        }

        // 没找到再重找
        if (null == optimalSize) {
            // Second pass: the first size anywhere in the list strictly above the limit.
            for (Camera.Size size : sizes) {
                if ((size.width * size.height) > sizeLimit) {
                    optimalSize = size;
                    break;
                }
            }
        }

        // 终于还是没找到，选像素最大的
        if (null == optimalSize) {
            // Last resort: the size with the most pixels, which stays null only when the list is
            // empty.
            long n = 0;
            for (Camera.Size size : sizes) {
                if ((size.width * size.height) > n) {
                    optimalSize = size;
                    n = size.width * size.height;
                }
            }
        }

        return optimalSize;
    }

    /**
     * 为取景框选取预览大小
     * 此方法从支持的预览大小中选出与给定大小最接近的大小
     */

    private static Camera.Size getOptimalPreviewSize2(List<Camera.Size> sizes, int width, int height) {
        Log.i(TAG, "getOptimalPreviewSize(), " + width + " " + height);

        // Three passes. The first needs a ratio within 0.1 of width/height and a width between 5/6
        // and 1.5 times the target. The second needs only that width band, and the third takes the
        // smallest difference in width plus height. The first two keep the size whose height is
        // closest to the target height.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        // A null list returns null, and the caller then falls back to 640x480.
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        double removeMaxWeight = 1.5;

        // Example: a 1080x1920 surface gives a ratio of 0.5625 and a width band of 900 to 1620, so
        // a 1920x1080 preview fails both band passes and is only matched by the third pass, where
        // its width plus height differs by 0.
        int minWidth = (int) (width * 5.0 / 6.0);
        int maxWidth = (int) (width * removeMaxWeight);

        Log.i(TAG, "min width = " + minWidth + " & max width = " + maxWidth);

        for (Camera.Size size : sizes) {
            Log.i(TAG, "support preview size = width " + size.width + " & height " + size.height);

            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (size.width < minWidth || size.width > maxWidth) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Bounds are exclusive here, while the first pass accepts a width exactly on
                // minWidth or maxWidth.
                if (size.width <= minWidth || size.width >= maxWidth) {
                    continue;
                }
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        if (optimalSize == null) {
            int minSumDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.width + size.height - width - height) < minSumDiff) {
                    optimalSize = size;
                    minSumDiff = Math.abs(size.width + size.height - width - height);
                }
            }
        }

        return optimalSize;
    }

    private static Camera openCamera() {

        // Camera.open() opens the first back-facing camera; a failure is printed and returns null,
        // which the other methods here check before touching the camera.
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return camera;
    }

    /**
     * A failed stop is ignored so the restart is still tried, and a failed restart leaves the
     * state STOPPED.
     */
    final void restartPreview(Camera.Parameters parameters) {
        if (camera != null) {
            try {
                previewState = PREVIEW_STATE_STOPPED;
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.setParameters(parameters);
                camera.setOneShotPreviewCallback(previewCallback);
                camera.startPreview();
                previewState = PREVIEW_STATE_PREVIEWING;
            } catch (Exception e) {
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    final boolean isPreviewing() {
        return (previewState == PREVIEW_STATE_PREVIEWING) && surfaceReady;
    }

    final void configureAndStartPreview() {

        if (camera != null) {
            // surfaceChanged调用之后才继续
            if (!surfaceReady) {
                return;
            }

            // Preview is stopped before the parameters below, such as preview size, are changed.
            try {
                previewState = PREVIEW_STATE_STOPPED;
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }

            int paramWidth = previewWidth;
            int paramHeight = previewHeight;

            Camera.Parameters parameters = camera.getParameters();
            List<Integer> supportedPictureFormats = parameters.getSupportedPictureFormats();
            if (supportedPictureFormats != null) {
                for (Integer supportedPictureFormat : supportedPictureFormats) {
                    Log.v(TAG, "supportedPictureFormat = " + supportedPictureFormat);
                }
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            boolean isMacroSupported = false;

            if (supportedFocusModes != null) {
                // Macro is chosen over auto when both are listed; a null list goes straight to
                // auto.
                for (String supportedFocusMode : supportedFocusModes) {
                    if (Camera.Parameters.FOCUS_MODE_MACRO.equalsIgnoreCase(supportedFocusMode)) {
                        isMacroSupported = true;
                    } else if (Camera.Parameters.FOCUS_MODE_AUTO.equalsIgnoreCase(supportedFocusMode)) {
                        autoFocusSupported = true;
                    }
                }

                if (isMacroSupported) {
                    Log.v(TAG, "focus mode :macro");
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

//设置聚焦区，需android sdk >= 14
            if (PlatformUtil.getSDKVersionNumber() >= 14) {
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusArea = new ArrayList<Camera.Area>();
                	/* 聚焦区取画面中心 */
                    focusArea.add(new Camera.Area(new Rect(-50, -50, 50, 50), 1000));
                    parameters.setFocusAreas(focusArea);
                }
            }

            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            Camera.Size optimalSize = getOptimalPreviewSize2(supportedPreviewSizes, paramWidth, paramHeight);
            if (optimalSize != null) {
                Log.v(TAG, "preview size = " + optimalSize.width + " " + optimalSize.height);
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            } else {
                Log.w(TAG, "getOptimalPreviewSize result size is null.");
                parameters.setPreviewSize(640, 480);
            }

            List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
            // The picture size is chosen independently of the preview size.
            Camera.Size optimalPictureSize = getOptimalPictureSize2(supportedPictureSizes);

            Log.v(TAG, "picture size = " + optimalPictureSize.width + " " + optimalPictureSize.height);
            parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);

            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e(TAG, "setParameter error");
                e.printStackTrace();
            }
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.setOneShotPreviewCallback(previewCallback);
                camera.setErrorCallback(errorCallback);

                Thread.sleep(50);
                camera.startPreview();

                // The state becomes PREVIEWING only if every step in this block succeeded; an
                // exception leaves it STOPPED.
                previewState = PREVIEW_STATE_PREVIEWING;
                Log.v(TAG, "startPreview success!");
            } catch (Exception e) {
                Log.d(TAG, "Error starting camera preview: " + e.getMessage());
            }

        }
    }

    /**
     * A one-shot callback delivers a single frame, so this must be called again for every further
     * frame.
     */
    final void requestOneShotPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    final Camera getCamera() {
        return this.camera;
    }

    /**
     * Releases the camera and sets it to null, so surfaceCreated opens a new one when the surface
     * returns.
     */
    final void releaseCamera() {
        if (null != camera) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    final boolean isAutoFocusSupported() {
        return autoFocusSupported;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        Log.i(TAG, "surfaceChanged()");

        // The size saved here is the target for configureAndStartPreview.
        previewWidth = width;
        previewHeight = height;

        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // On first display this is the call that starts preview, because surfaceCreated runs
        // before surfaceReady has been set.
        configureAndStartPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated()");

        // The Surface has been created, now tell the camera where to draw the preview.
        if (this.camera == null) {
            // Reopens the camera released by surfaceDestroyed.
            this.camera = openCamera();
        }

        configureAndStartPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed()");

        surfaceReady = false;

        releaseCamera();
    }

}
