/*
 * A SurfaceView that shows a live preview from a Camera the caller passes in. The surface
 * callbacks drive it. On creation the preview starts. On each size or format change the preview
 * stops, is rotated to 90 degrees, gets picture and preview sizes from CameraSizeChooser, and
 * restarts. The view releases the camera only when reconfiguring fails, and surfaceDestroyed
 * leaves it alone.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalralio.lawyerapp.utils.CameraSizeChooser;
import com.dalralio.lawyerapp.utils.CommonUtils;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder = null;
	private Camera camera = null;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		this.camera = camera;

		holder = getHolder();
		holder.addCallback(this);
		// The push-buffer surface type is deprecated, but old platform versions needed it for
		// camera previews.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (this.holder.getSurface() == null) {
			return;
		}
		// Preview parameters must not change while a preview runs, so the preview is stopped
		// first; any failure here is only logged.
		try {
			camera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(this.holder);
			Camera.Parameters parameters = camera.getParameters(); // 获得相机参数

			Camera.Size pictureS = CameraSizeChooser.getInstance().chooseSizeQuiet(parameters.getSupportedPictureSizes(),
					800);
			CommonUtils.logDebug("InputPic", "pictureS.width:" + pictureS.width + " pictureS.height:" + pictureS.height);
			Camera.Size previewS = CameraSizeChooser.getInstance().chooseSize(parameters.getSupportedPreviewSizes(), 800);
			CommonUtils.logDebug("InputPic", "previewS.width:" + previewS.width + " previewS.height:" + previewS.height);

			parameters.setPreviewSize(previewS.width, previewS.height);
			parameters.setPictureSize(pictureS.width, pictureS.height);

			camera.setParameters(parameters);

			camera.startPreview();

		} catch (Exception e) {
			// Any failure in reconfiguring releases the camera and clears the field, so this view
			// no longer holds it.
			if (camera != null) camera.release();
			camera = null;
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
