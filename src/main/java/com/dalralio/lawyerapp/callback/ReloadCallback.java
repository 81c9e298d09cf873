/*
 * Has a single no-argument method that callers invoke to retry a load.
 */
package com.dalralio.lawyerapp.callback;

/**
 * 重新加载的回调函数
 * 
 */
public interface ReloadCallback {
	public void loadAgain();
}
