/*
 * Receives scroller callbacks for a WheelView and drives it directly through its package-visible
 * fields: start and finish toggle isScrolling, each scroll step moves the wheel and clamps its
 * offset, and justify scrolls back by the leftover offset.
 */
package com.dalralio.lawyerapp.widget.wheel;

/**
 * 滚轮滚动监听器
 */
class WheelScrollListener implements WheelScrollCallback {
	final WheelView wheelView;

	WheelScrollListener(WheelView wheelView) {
		this.wheelView = wheelView;
	}

	// 滚动开始事件
	@Override
	public void onScrollStarted() {
		wheelView.isScrolling = true;
		wheelView.startScrolling();
	}

	// 正在滚动事件
	@Override
	public void onScrolled(int delta) {
		wheelView.doScroll(delta);

		// 滚动偏移不超过控件高度
		int height = wheelView.getHeight();
		// Clamps the offset to one control height either way, e.g. a height of 300 and an offset
		// of 340 becomes 300 and the scroller is stopped.
		if (wheelView.scrollOffset > height) {
			wheelView.scrollOffset = height;
			wheelView.scroller.stopScrolling();
		} else if (wheelView.scrollOffset < -height) {
			wheelView.scrollOffset = -height;
			wheelView.scroller.stopScrolling();
		}
	}

	// 停止滚动事件
	@Override
	public void onScrollFinished() {
		if (wheelView.isScrolling) {
			wheelView.finishScrolling();
			wheelView.isScrolling = false;
		}
		wheelView.scrollOffset = 0;
		wheelView.invalidate();
	}

	// 调整居中事件
	@Override
	public void onJustifyRequested() {
		if (Math.abs(wheelView.scrollOffset) > 1) {
			wheelView.scroller.scroll(wheelView.scrollOffset, 0);
		}
	}

}
