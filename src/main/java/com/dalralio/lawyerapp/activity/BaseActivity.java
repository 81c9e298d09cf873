package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.view.KeyEvent;

import com.dalralio.lawyerapp.R;

/**
 * 普通界面的基类：关闭界面统一走 finishActivity()，带向右滑出的动画，返回键也走它。
 */
public class BaseActivity extends Activity {

	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
