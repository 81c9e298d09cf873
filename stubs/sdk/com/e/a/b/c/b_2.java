package com.e.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** Short name of Universal Image Loader's RoundedBitmapDisplayer. */
public class b_2 extends RoundedBitmapDisplayer {

	public b_2(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
