/*
 * Both methods animate to an absolute angle over 200 ms, so repeating a call leaves the arrow
 * where it already is.
 */
package com.dalralio.lawyerapp.utils;

import android.view.View;

/**
 * 展开/收起箭头：展开时转到 180 度，收起时转回 0 度。
 */
public class ArrowAnimator {
	private static final long DURATION = 200;

	public static void expand(View arrow) {
		arrow.animate().rotation(180f).setDuration(DURATION).start();
	}

	public static void collapse(View arrow) {
		arrow.animate().rotation(0f).setDuration(DURATION).start();
	}
}
