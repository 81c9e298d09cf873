package com.dalralio.lawyerapp.widget;

/**
 * 滑动开关 的 状态改变监听器
 * 
 * */
public interface ToggleStateListener {
	/**
	 * 状态改变时触发
	 * @param state true on, false off.
	 * */
	void onToggleStateChanged(boolean state);
	
}
