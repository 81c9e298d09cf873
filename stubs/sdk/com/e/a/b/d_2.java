package com.e.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Short name of Universal Image Loader's DisplayImageOptions: holds the real options that f_2 builds; where the code
 * takes them under the real name, it reads {@link #options}. */
public class d_2 {

	public final DisplayImageOptions options;

	d_2(DisplayImageOptions options) {
		this.options = options;
	}
}
