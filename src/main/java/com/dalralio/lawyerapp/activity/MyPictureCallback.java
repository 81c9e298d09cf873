/*
 * Handles the JPEG bytes from a camera shot. It decodes the image, turns portrait images by 270
 * degrees, and scales anything wider than 700 pixels down to 700 wide while keeping the aspect
 * ratio. It saves the result as identity.jpg at quality 80, hands the path back to the activity
 * with result code 100, and finishes it. If nothing is saved or a step throws, the camera preview
 * is restarted instead.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.io.File;

final class MyPictureCallback implements Camera.PictureCallback {
	final TakeIdentityPicActivity activity;

	MyPictureCallback(TakeIdentityPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		try {
			Bitmap bitmap = BitmapUtils.decodeBytes(data);
			if (bitmap != null) {
				CommonUtils.logDebug("InputPic", "原本 saveBitmap:w=" + bitmap.getWidth() + " h=" + bitmap.getHeight());
				// Portrait captures are rotated first, so the width test below sees the rotated
				// size.
				if (bitmap.getWidth() < bitmap.getHeight()) {
					bitmap = BitmapUtils.rotateBitmap(270, bitmap);
					CommonUtils.logDebug("InputPic", "旋转后 saveBitmap:w=" + bitmap.getWidth() + " h="
							+ bitmap.getHeight());
				}
				if(bitmap.getWidth()>700)
				{
					int width =700;
					// The cast to double keeps the ratio from collapsing to 0 under integer
					// division. For example, 1920x1080 gives 700/1920 ≈ 0.3646 and a height of
					// (int)393.75 = 393.
					double temp = (double)width/bitmap.getWidth();
					int height =(int)(temp*bitmap.getHeight());
					bitmap = BitmapUtils.scaleBitmap(bitmap, width,height);
					CommonUtils.logDebug("InputPic", "缩放 saveBitmap:w=" + bitmap.getWidth() + " h="
							+ bitmap.getHeight());
				}
			
				if (bitmap != null) {
					String url = AppConfig.externalDir + "/" + "LawyerApp" + "/" + "rengzheng";
					File file = BitmapUtils.saveBitmap(bitmap,80, url, "identity.jpg");
					if (file != null) {
						CommonUtils.logDebug("InputPic", "file:" + file.getAbsolutePath());
						Intent intent = new Intent();
						intent.putExtra("filePath", file.getAbsolutePath());
						// Returning here skips the preview restart at the end, since the activity
						// is closing.
						activity.setResult(100, intent);
						activity.finish();
						return;
					}
				}
			}
		} catch (Exception e) {
			// An exception falls through to the preview restart instead of ending the activity.
			e.printStackTrace();
		}
		// Nothing was saved. takePicture stopped the preview, so it is restarted for another shot.
		if (activity.camera != null) {
			activity.camera.startPreview();
		}

	}

}
