/*
 * Single-method callback that passes an int page position to OnViewChange.
 */
package com.dalralio.lawyerapp.widget;

/**
 * 切换页面回调接口
 */

public interface ViewChangeListener {

	void OnViewChange(int positon);

}
