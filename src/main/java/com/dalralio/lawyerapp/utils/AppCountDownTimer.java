/*
 * Passes millisInFuture and countDownInterval, both in milliseconds, unchanged to Android's
 * CountDownTimer.
 */
package com.dalralio.lawyerapp.utils;

import android.os.CountDownTimer;

/**
 * 倒计时：调用方实现 onTick/onFinish，start() 开始，cancel() 停止。
 */
public abstract class AppCountDownTimer extends CountDownTimer {

	public AppCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
}
