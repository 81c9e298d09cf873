/*
 * Base for plain screens. Each instance listens for the close broadcast from onCreate until
 * onDestroy. Both the back key and finishActivity close the screen with a slide-out animation.
 * Subclasses override finishByBroadcase to react differently to the close broadcast.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalralio.lawyerapp.R;

/**
 * 普通界面的基类：关闭界面统一走 finishActivity()，带向右滑出的动画，返回键也走它。
 * 收到广播 lawyerapp_close_ac（打开登录界面前发出）时调 finishByBroadcase()。
 */
public class BaseActivity extends Activity {
	/** 让在听的界面关闭的广播 */
	public static final String CLOSE_ACTION = "lawyerapp_close_ac";

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishByBroadcase();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; the receiver is live only while the activity
		// exists.
		registerReceiver(closeReceiver, new IntentFilter(CLOSE_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	/** 收到关闭广播（CLOSE_ACTION）时调用，默认关闭本界面 */
	public void finishByBroadcase() {
		finish();
	}


	public void finishActivity() {
		finish();
		// The transition is set right after finish(), which replaces the default closing
		// animation.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the platform's default back handling does not run unless a
		// subclass overrides this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
