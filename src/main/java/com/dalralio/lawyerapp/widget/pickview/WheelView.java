/*
 * Extends the base wheel so listeners can be attached. The base class's onItemChanging and
 * onItemChanged hooks are relayed, in registration order, to each added OnWheelChangedListener.
 * getCurrentItemValue reads the selected text when the adapter is an ArrayWheelAdapter.
 */
package com.dalralio.lawyerapp.widget.pickview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮: 数据来自 ArrayWheelAdapter, 当前项改变时通知 OnWheelChangedListener
 */
public class WheelView extends com.dalralio.lawyerapp.widget.wheel.WheelView {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	// 当前项的文字
	public String getCurrentItemValue() {
		// Any other adapter, or none, yields an empty string.
		if (!(getViewAdapter() instanceof ArrayWheelAdapter)) {
			return "";
		}
		return ((ArrayWheelAdapter) getViewAdapter()).getItemText(getCurrentItem());
	}

	@Override
	protected void onItemChanging(int oldItem, int newItem) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanging(this);
		}
	}

	@Override
	protected void onItemChanged() {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this);
		}
	}
}
