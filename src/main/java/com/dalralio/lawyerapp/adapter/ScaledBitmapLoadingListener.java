/*
 * Image-loading callback for AdPagerAdapter that puts the loaded bitmap into the target ImageView.
 * It first caps the width at the screen width, read through the owner's context, which must be an
 * Activity.
 */
package com.dalralio.lawyerapp.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.utils.BitmapUtils;

class ScaledBitmapLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	final AdPagerAdapter owner;

	ScaledBitmapLoadingListener(AdPagerAdapter owner) {
		this.owner = owner;
	}

	// images wider than the screen are scaled down keeping their aspect ratio
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		Bitmap bitmap;
        int maxWidth = AppConfig.getScreenWidth((Activity) this.owner.context);
        if (loadedImage.getWidth() > maxWidth) {
            // Height is scaled by the same ratio: a 1440x720 image on a 1080 px screen becomes
            // 1080x540, because multiplying first keeps integer precision.
            bitmap = BitmapUtils.scaleBitmap(loadedImage, maxWidth, (loadedImage.getHeight() * maxWidth) / loadedImage.getWidth());
		} else {
            bitmap = loadedImage;
        }
		((ImageView) view).setImageBitmap(bitmap);
	}
}
