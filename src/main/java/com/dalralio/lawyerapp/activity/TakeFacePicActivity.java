/*
 * Captures a face photo. onResume opens a camera, front-facing when there is one, and adds a
 * CameraPreview to the frame; onPause removes the preview and releases the camera, so the camera
 * is held only while this screen is in front. The shutter button takes a picture whose JPEG bytes
 * go through saveFace, which turns the image upright, caps its width and writes it to disk. On
 * success the file path goes back to the caller with result code 100; on failure the preview
 * restarts for another try.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.widget.CameraPreview;

import java.io.File;

/**
 * 拍摄人像：前置相机竖屏预览(CameraPreview)，拍下后转正、宽度不超过700，存为 face.jpg，
 * 以结果码100带回"filePath"(IdcardInfoEnterActivity 用它做人脸比对)。
 */
public class TakeFacePicActivity extends BaseActivity implements View.OnClickListener {

	Camera camera = null;
	private CameraPreview preview = null;
	private FrameLayout camera_preview;
	private ImageView iv_back;
	TextView tv_take_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_face_pic);
		camera_preview = (FrameLayout) findViewById(R.id.camera_preview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_take_photo = (TextView) findViewById(R.id.tv_take_photo);
		iv_back.setOnClickListener(this);
		tv_take_photo.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on every resume because onPause released it.
		camera = openFrontCamera();
		if (camera == null) {
			CommonUtils.showShortToast(this, "无法打开相机");
			return;
		}
		preview = new CameraPreview(getApplicationContext(), camera);
		// A new preview on each resume; onPause removes the old one so previews do not stack.
		camera_preview.addView(preview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (preview != null) {
			camera_preview.removeView(preview);
			preview = null;
		}
		if (camera != null) {
			// Releasing while paused lets other apps use the camera.
			camera.release();
			camera = null;
		}
	}

	/** 优先前置相机，没有时用默认相机；打不开返回 null */
	private Camera openFrontCamera() {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return Camera.open(i);
				}
			}
			// Falls back to the default camera when no front camera exists; Camera.open() returns
			// null on a device without a back camera, which onResume treats as a failure.
			return Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == iv_back) {
			finishActivity();
		} else if (v == tv_take_photo) {
			if (camera == null) {
				CommonUtils.showShortToast(this, "无法打开相机");
				return;
			}
			// Disabled until the callback runs, so a second tap cannot call takePicture while one
			// is pending.
			tv_take_photo.setEnabled(false);
			camera.takePicture(null, null, pictureCallback);
		}
	}

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			File file = saveFace(data);
			if (file == null) {
				if (camera != null) {
					// The preview stops after takePicture, so it is restarted before the user can
					// retry.
					camera.startPreview();
				}
				tv_take_photo.setEnabled(true);
				CommonUtils.showShortToast(TakeFacePicActivity.this, "拍照失败，请重试");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("filePath", file.getAbsolutePath());
			setResult(100, intent);
			finish();
		}
	};

	final File saveFace(byte[] data) {
		Bitmap bitmap = data == null ? null : BitmapUtils.decodeBytes(data);
		if (bitmap == null) {
			return null;
		}
		// 相机图片是横的，竖屏拍人像转成竖的
		if (bitmap.getWidth() > bitmap.getHeight()) {
			// A landscape frame is rotated by 270 degrees; e.g. 1280x720 becomes 720x1280.
			bitmap = BitmapUtils.rotateBitmap(270, bitmap);
		}
		if (bitmap.getWidth() > 700) {
			// Keeps the aspect ratio; e.g. 720x1280 gives 700 / 720 * 1280 = 1244.4, truncated to
			// 1244.
			int height = (int) (700d / bitmap.getWidth() * bitmap.getHeight());
			bitmap = BitmapUtils.scaleBitmap(bitmap, 700, height);
		}
		String dir = AppConfig.externalDir + "/" + "LawyerApp" + "/" + "rengzheng";
		// JPEG quality 80 under a fixed file name, so every capture targets the same file.
		return BitmapUtils.saveBitmap(bitmap, 80, dir, "face.jpg");
	}
}
