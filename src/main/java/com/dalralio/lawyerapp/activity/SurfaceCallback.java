/*
 * Ties the camera's lifetime to the preview surface through the activity's shared camera field.
 * Once the surface exists, it opens the back camera, attaches it to the holder, and sets JPEG
 * output, a 5 fps preview and quality 80 before starting the preview. On any failure, or when the
 * surface is destroyed, it releases the camera and sets the field to null. The activity's null
 * checks then keep it from using a released camera.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	final TakeIdentityPicActivity activity;

	SurfaceCallback(TakeIdentityPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			activity.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);// 打开后置相机
			activity.camera.setPreviewDisplay(holder);// 通过SurfaceView显示取景画面
			activity.camera.setDisplayOrientation(0);
			Camera.Parameters params = activity.camera.getParameters();
			params.setPictureFormat(ImageFormat.JPEG);// 设置照片格式
			params.setPreviewFrameRate(5);// 设置每秒显示5帧
			params.setJpegQuality(80);// 设置照片质量
			activity.camera.setParameters(params);// 将参数配置到硬件
			activity.camera.startPreview();// 开始预览
		} catch (RuntimeException e) {
			e.printStackTrace();
			// The field is still null here if Camera.open itself threw, so there is nothing to
			// release.
			if (activity.camera != null) {
				// 停止预览并释放摄像头资源
				activity.camera.release();
				activity.camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (activity.camera != null) {
				// 停止预览并释放摄像头资源
				activity.camera.release();
				activity.camera = null;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (activity.camera != null) {
			// 停止预览并释放摄像头资源
			activity.camera.release();
			// Clearing the field stops the activity's onDestroy from releasing the camera a second
			// time and stops taps from calling takePicture.
			activity.camera = null;
		}
	}

}
