/*
 * Gives screens that use support fragments the same close-broadcast handling as BaseActivity,
 * listening on BaseActivity.CLOSE_ACTION between onCreate and onDestroy. It has no custom back
 * handling or animation.
 */
package com.dalralio.lawyerapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带 support-v4 Fragment 的界面的基类；与 BaseActivity 一样收到 lawyerapp_close_ac 时调 finishByBroadcase()
 */
public class BaseFragmentActivity extends FragmentActivity {
	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finishByBroadcase();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same action string as BaseActivity, so a single broadcast closes both kinds of
		// screen.
		registerReceiver(closeReceiver, new IntentFilter(BaseActivity.CLOSE_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	/** 收到关闭广播时调用，默认关闭本界面 */
	public void finishByBroadcase() {
		finish();
	}
}
