/*
 * Forwards adapter notifications to its WheelView: a change calls invalidateItems(false) and an
 * invalidation calls invalidateItems(true), so the wheel redraws its items.
 */
package com.dalralio.lawyerapp.widget.wheel;

import android.database.DataSetObserver;

/**
 * 滚轮数据改变监听器
 */
class WheelDataObserver extends DataSetObserver {
	final WheelView wheelView;

	WheelDataObserver(WheelView wheelView) {
		super();
		this.wheelView = wheelView;
	}

	@Override
	public void onChanged() {
		wheelView.invalidateItems(false);
	}

	@Override
	public void onInvalidated() {
		wheelView.invalidateItems(true);
	}
	
}
