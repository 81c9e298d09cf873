package com.dalralio.lawyerapp.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 加载框的按键监听：加载框不可取消，按返回键时把它关掉。
 */
class DigestUtils implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
