package com.dalralio.lawyerapp.widget.pickview;

/**
 * 滚轮当前项改变监听器
 */
public interface OnWheelChangedListener {

	// 滚动中当前项改变
	void onChanging(WheelView wheel);

	// 当前项改变且滚轮已停下
	void onChanged(WheelView wheel);
}
