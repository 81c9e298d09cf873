/*
 * Detaches an OnGlobalLayoutListener from a ViewTreeObserver, choosing the removal method by the
 * running SDK level so one call site serves both old and newer releases.
 */
package com.dalralio.lawyerapp.utils.drawsign.view;

import android.os.Build;
import android.view.ViewTreeObserver;

public class ViewTreeObserverUtils {

	/** 移除全局布局监听，API 16 前后方法名不同 */
	@SuppressWarnings("deprecation")
	public static void removeListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (Build.VERSION.SDK_INT < 16) {
			observer.removeGlobalOnLayoutListener(listener);
		} else {
			observer.removeOnGlobalLayoutListener(listener);
		}
	}
}
