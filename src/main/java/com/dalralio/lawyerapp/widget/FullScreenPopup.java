/*
 * A PopupWindow that fills the whole window on a transparent background and resizes with the soft
 * keyboard. showPopup opens it at the bottom of the anchor's window only when it is not already
 * showing, and dims nothing. dismiss still calls undimBackground before closing.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;

/**
 * 全屏显示内容的窗口
 */
public class FullScreenPopup extends PopupWindow {
	private Context context;
	private View anchorView, contentView;

	public FullScreenPopup(Context context, View anchorView, View contentView) {
		super(context);
		this.context = context;
		this.anchorView = anchorView;
		this.contentView = contentView;

		initPopup();
	}

	private void initPopup() {

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		this.setContentView(this.contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// ADJUST_RESIZE shrinks the content area when the keyboard opens, so the keyboard does not
		// cover it.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popuStyle);
	}

	public void showPopup() {

		if (!this.isShowing())
			this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

	}

	@Override
	public void dismiss() {
		CommonUtils.undimBackground(context);
		super.dismiss();
	}

}
