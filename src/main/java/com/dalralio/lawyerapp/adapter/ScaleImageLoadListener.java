/*
 * Sets a loaded bitmap into its ImageView, first scaling it down to the screen width when it is
 * wider, so wide images shown by AdPagerAdapter2 fit without distortion; the owner's context must
 * be an Activity for the width lookup.
 */
package com.dalralio.lawyerapp.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ScaleImageLoadListener extends SimpleImageLoadingListener{
	
	final AdPagerAdapter2 adp;
	
	ScaleImageLoadListener(AdPagerAdapter2 adp) {
		this.adp=adp;
	}

	@Override
	public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		int screenw = AppConfig.getScreenWidth((Activity)adp.context);
		Bitmap result = bitmap;
		// Shrink images wider than the screen, keeping the aspect ratio
		if(bitmap.getWidth()>screenw){
			// Multiplying before dividing keeps integer precision: a 1440x960 bitmap on a
			// 1080-wide screen gives 960*1080/1440 = 720.
			int newh = bitmap.getHeight()*screenw/bitmap.getWidth();
			result = BitmapUtils.scaleBitmap(bitmap, screenw, newh);
		}
		ImageView iv = (ImageView)view;
		iv.setImageBitmap(result);
	}
}
