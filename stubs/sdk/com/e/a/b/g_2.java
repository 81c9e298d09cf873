package com.e.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Short name of Universal Image Loader's ImageLoader; each letter-method hands on to the real one. */
public class g_2 {

	private static final g_2 instance = new g_2();

	/** getInstance */
	public static g_2 a() {
		return instance;
	}

	/** displayImage */
	public void a(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	/** displayImage */
	public void a(String uri, ImageView imageView, d_2 options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options.options);
	}

	/** displayImage */
	public void a(String uri, ImageView imageView, d_2 options, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options.options, listener);
	}

	/** loadImage */
	public void a(String uri, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(uri, listener);
	}
}
