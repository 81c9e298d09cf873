package com.dalralio.lawyerapp.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮数据适配器接口
 */
public interface WheelAdapter {

	// 数量
	int getItemCount();

	// 数据项Item
	View getItemView(int position, View convertView, ViewGroup parent);

	// 空Item
	View getEmptyItemView(View convertView, ViewGroup parent);

	// 注册数据观察者
	void registerDataSetObserver(DataSetObserver observer);

	// 注销数据观察者
	void unregisterDataSetObserver(DataSetObserver observer);
}
