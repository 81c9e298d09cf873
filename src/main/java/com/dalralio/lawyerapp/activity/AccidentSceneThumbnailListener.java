/*
 * Called by the image loader when a grid thumbnail download finishes. It crops the image with the
 * activity's handleBitmap and caches it on the PhotoItem, so later binds skip the network. It then
 * sets the image on the ImageView this load was for.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.lawyerapp.model.PhotoItem;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class AccidentSceneThumbnailListener extends SimpleImageLoadingListener {
	final AccidentSceneAdapter adapter;
	private final PhotoItem item;
	AccidentSceneThumbnailListener(AccidentSceneAdapter adapter, PhotoItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		super.onLoadingComplete(imageUri, view,
				loadedImage);
		if (loadedImage != null) {
			Bitmap bitmap = this.adapter.activity.handleBitmap(loadedImage);
			if (bitmap != null) {
				this.item.setBitmap(bitmap);
				// 设置到本次加载的那个 ImageView 上，而不是最后绑定的行
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bitmap);
				}
			}
		}
	}
}
