/*
 * A PopupWindow whose dismiss undims the background using its content view's context. If no
 * content view is set, it uses the last context it saw.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.widget.PopupWindow;

import com.dalralio.lawyerapp.utils.CommonUtils;

/**
 * 未做处理的 PopupWindow ，需要自定义显示内容
 */
public class SimplePopup extends PopupWindow {
	private Context context;

	@Override
	public void dismiss() {
		if (getContentView() != null) {
			context = getContentView().getContext();
		}
		CommonUtils.undimBackground(context);
		super.dismiss();
	}
}
