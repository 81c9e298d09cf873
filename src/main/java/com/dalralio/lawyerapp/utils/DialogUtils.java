package com.dalralio.lawyerapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;

/**
 * 提示框。create…/show… 带 View 的写法只建不显示，由调用方 show()；
 * 只带 (Context, String) 的写法用 dialog_tv 显示一条消息，并立即显示。
 * 外框是 dialog_frame：可选标题、调用方的内容视图、确定按钮和可选的取消按钮，宽为屏宽的 4/5。
 */
public class DialogUtils {

	/**
	 * @param showCancel 是否有取消按钮（点了只关闭）
	 * @param cancelable 返回键能否关闭
	 */
	public static Dialog createDialog(View view, Context context, boolean showCancel, String title,
			boolean cancelable, View.OnClickListener okListener) {
		return build(view, context, title, okListener, showCancel, null, cancelable);
	}

	public static Dialog createConfirmDialog(View view, Context context, boolean showCancel, String title,
			boolean cancelable, View.OnClickListener okListener) {
		return createDialog(view, context, showCancel, title, cancelable, okListener);
	}

	public static Dialog createCustomDialog(View view, Context context, boolean showCancel, String title,
			boolean cancelable, View.OnClickListener okListener) {
		return createDialog(view, context, showCancel, title, cancelable, okListener);
	}

	public static Dialog showDialog(View view, Context context, boolean showCancel, String title,
			boolean cancelable, View.OnClickListener okListener) {
		return createDialog(view, context, showCancel, title, cancelable, okListener);
	}

	public static Dialog showConfirmDialog(View view, Context context, boolean showCancel, String title,
			boolean cancelable, View.OnClickListener okListener) {
		return createDialog(view, context, showCancel, title, cancelable, okListener);
	}

	/** 无标题；有取消按钮时点它走 cancelListener */
	public static Dialog createDialog(View view, Context context, boolean showCancel, boolean cancelable,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return build(view, context, null, okListener, showCancel, cancelListener, cancelable);
	}

	public static Dialog createConfirmDialog(View view, Context context, boolean showCancel, boolean cancelable,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return createDialog(view, context, showCancel, cancelable, okListener, cancelListener);
	}

	public static Dialog showCustomDialog(View view, Context context, boolean showCancel, boolean cancelable,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return createDialog(view, context, showCancel, cancelable, okListener, cancelListener);
	}

	/** 确定和取消两个按钮，返回键不能关闭，必须点其一 */
	public static Dialog createDialog(View view, Context context, String title,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return build(view, context, title, okListener, true, cancelListener, false);
	}

	public static Dialog showDialog(View view, Context context, String title,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		return createDialog(view, context, title, okListener, cancelListener);
	}

	/** view 是 dialog_tv，message 写进它的 tv_tishi；只有确定按钮，返回键不能关闭 */
	public static Dialog createDialog(View view, Context context, String message, View.OnClickListener okListener) {
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		if (tv != null) {
			tv.setText(message);
		}
		return build(view, context, null, okListener, false, null, false);
	}

	public static Dialog createCustomDialog(View view, Context context, String message, View.OnClickListener okListener) {
		return createDialog(view, context, message, okListener);
	}

	public static Dialog createTipDialog(View view, Context context, String message, View.OnClickListener okListener) {
		return createDialog(view, context, message, okListener);
	}

	public static Dialog showCustomDialog(View view, Context context, String message, View.OnClickListener okListener) {
		return createDialog(view, context, message, okListener);
	}

	/** 以“提示”为题显示 message，确定即关闭 */
	public static Dialog showMessageDialog(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tv, null);
		((TextView) view.findViewById(R.id.tv_tishi)).setText(message);
		Dialog dialog = build(view, context, "提示", null, false, null, true);
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			// 界面已关闭
		}
		return dialog;
	}

	public static Dialog createDialog(Context context, String message) {
		return showMessageDialog(context, message);
	}

	public static Dialog showDialog(Context context, String message) {
		return showMessageDialog(context, message);
	}

	public static Dialog showErrorDialog(Context context, String message) {
		return showMessageDialog(context, message);
	}

	public static Dialog showErrorMessage(Context context, String message) {
		return showMessageDialog(context, message);
	}

	public static Dialog showMessage(Context context, String message) {
		return showMessageDialog(context, message);
	}

	public static Dialog showDialogMessage(Context context, String message) {
		return showMessageDialog(context, message);
	}

	public static Dialog showAlert(Context context, String message) {
		return showMessageDialog(context, message);
	}

	public static Dialog showTipDialog(Context context, String message) {
		return showMessageDialog(context, message);
	}

	/** okListener 为 null 时确定只关闭；showCancel 而 cancelListener 为 null 时取消只关闭 */
	private static Dialog build(View content, Context context, String title, View.OnClickListener okListener,
			boolean showCancel, View.OnClickListener cancelListener, boolean cancelable) {
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		View frame = LayoutInflater.from(context).inflate(R.layout.dialog_frame, null);
		TextView tvTitle = (TextView) frame.findViewById(R.id.dialog_title);
		if (StringUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		((ViewGroup) frame.findViewById(R.id.dialog_content)).addView(content);
		frame.findViewById(R.id.dialog_ok).setOnClickListener(okListener != null ? okListener : dismiss);
		View cancel = frame.findViewById(R.id.dialog_cancel);
		if (showCancel) {
			cancel.setOnClickListener(cancelListener != null ? cancelListener : dismiss);
		} else {
			cancel.setVisibility(View.GONE);
		}
		dialog.setCancelable(cancelable);
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		dialog.setContentView(frame, new LinearLayout.LayoutParams(d.widthPixels * 4 / 5,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return dialog;
	}
}
