package com.dalralio.lawyerapp.widget.wheel;

/**
 * 滚轮滚动回调, 由 WheelScroller 调用
 */
interface WheelScrollCallback {

	// 滚动开始
	void onScrollStarted();

	// 滚动了 delta 像素, 向下为正
	void onScrolled(int delta);

	// 滚动结束
	void onScrollFinished();

	// 惯性滚动停下后请求居中
	void onJustifyRequested();
}
