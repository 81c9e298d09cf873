/*
 * A bottom-anchored PopupWindow that spans the screen width, sizes itself to its content and dims
 * the activity while it is shown. The constructor sets everything up. showPopup opens the popup
 * and dims the background only if it is not already showing. dismiss undims before closing, so the
 * dimming lasts exactly as long as the popup.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;

/**
 * 从底部上升的窗口 Popup 选择按钮
 */
public class BottomPopup extends PopupWindow {
	private Context context;
	private View anchorView, contentView;

	public BottomPopup(Context context, View anchorView, View contentView) {
		super(context);
		this.context = context;
		this.anchorView = anchorView;
		this.contentView = contentView;

		initPopup();
	}

	private void initPopup() {
		// PopupWindow needs a background drawable before outside taps and the back key can dismiss
		// it on older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setTouchable(true);// 设置PopupWindow可触摸
		setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popuStyle);
		setContentView(this.contentView);
	}

	public void showPopup() {

		if (!this.isShowing()) {
			this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
			CommonUtils.dimBackground(context);
		}

	}

	@Override
	public void dismiss() {
		CommonUtils.undimBackground(context);
		super.dismiss();
	}

}
