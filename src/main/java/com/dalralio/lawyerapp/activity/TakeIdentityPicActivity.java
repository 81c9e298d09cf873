/*
 * Shows a live camera preview for photographing an identity card. The camera is package-visible so
 * the surface and picture callbacks can share it. onCreate registers the surface callback, but the
 * camera is only opened once the surface is created. Until then, and after a release, camera is
 * null and the take-picture tap does nothing. A successful shot is handled by a new picture
 * callback that saves the image and closes the activity.
 */
package com.dalralio.lawyerapp.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;

public class TakeIdentityPicActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_take_pic;
	private SurfaceView surfaceView;	
	/**
	 * This field is null before the surface is created, after a failed open, and after any
	 * release.
	 */
	Camera camera;
	

	private void init() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_take_pic = (TextView) findViewById(R.id.tv_take_pic);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
		// The callback opens the camera asynchronously once the surface is ready, not during
		// onCreate.
		surfaceView.getHolder().addCallback(new SurfaceCallback(this));// 为SurfaceView的句柄添加一个回调函数

		iv_back.setOnClickListener(viewClick);
		tv_take_pic.setOnClickListener(viewClick);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_identity_pic);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the camera if surfaceDestroyed has not already done so; the null check
		// prevents a double release.
		if (camera != null) {
			//停止预览并释放摄像头资源
			camera.release();
			camera = null;
		}
	}
	
	private View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_take_pic:
				if (camera != null) {
					// Only the JPEG callback is supplied; the shutter and raw callbacks are passed
					// as null.
					camera.takePicture(null, null, new MyPictureCallback(TakeIdentityPicActivity.this));
				}
				break;

			default:
				break;
			}
		}
	};

}
