package com.e.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/** Short name of Universal Image Loader's DisplayImageOptions.Builder; each letter-method hands on to the real one. */
public class f_2 {

	private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

	/** showImageOnLoading */
	public f_2 a(int imageRes) {
		builder.showImageOnLoading(imageRes);
		return this;
	}

	/** showImageForEmptyUri and showImageOnFail */
	public f_2 b(int imageRes) {
		builder.showImageForEmptyUri(imageRes).showImageOnFail(imageRes);
		return this;
	}

	/** cacheInMemory */
	public f_2 a(boolean cache) {
		builder.cacheInMemory(cache);
		return this;
	}

	/** cacheOnDisk */
	public f_2 b(boolean cache) {
		builder.cacheOnDisk(cache);
		return this;
	}

	/** displayer */
	public f_2 a(BitmapDisplayer displayer) {
		builder.displayer(displayer);
		return this;
	}

	/** build */
	public d_2 a() {
		return new d_2(builder.build());
	}
}
