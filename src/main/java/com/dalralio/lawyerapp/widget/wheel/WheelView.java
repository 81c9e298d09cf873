/*
 * Vertical picker View that draws five adapter items, with the current item in the centre row.
 * Item views come from a WheelAdapter, are cached per display slot, and are drawn straight onto
 * the canvas shifted by scrollOffset. Touches go to a WheelScroller whose callback is a
 * WheelScrollListener built with this view. doScroll turns an accumulated pixel offset into
 * changes of the current item. Subclasses get onItemChanging on each step and onItemChanged once
 * the item has changed and scrolling is over.
 */
package com.dalralio.lawyerapp.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * 滚轮选择控件: 中间一行为当前项, 上下各显示两项, 拖动或甩动切换
 */
public class WheelView extends View {
	/**
	 * Visible rows; item height is the view height divided by this, so 250 px gives 50 px rows.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	/**
	 * Zero means not known yet; getItemHeight fills it in once the view has a height.
	 */
	private int itemHeight = 0;
	// 本次滚动开始时的当前项
	private int scrollStartItem;

	// 以下三项由 WheelScrollListener 直接读写
	boolean isScrolling;
	/**
	 * Pixel shift of all rows from their resting place; doScroll keeps it within about half a row
	 * by moving the current item.
	 */
	int scrollOffset;
	WheelScroller scroller;

	// 条目 View 的父容器(不显示), 及按显示位置缓存的条目 View
	private final LinearLayout itemsParent;
	/**
	 * Seven slots, because onDraw draws from three rows above to three below the centre, one more
	 * on each side than the visible five.
	 */
	private View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private final DataSetObserver dataObserver = new WheelDataObserver(this);
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		scroller = new WheelScroller(context, new WheelScrollListener(this));
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setAdapter(WheelAdapter wheelAdapter) {
		if (adapter != null) {
			// The old adapter stops notifying this view before it is replaced.
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = wheelAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
			// The current item is clamped when the new adapter is shorter: item 7 with 3 items
			// becomes 2, and an empty adapter gives 0. No change callbacks fire for this clamp.
			if (currentItem >= adapter.getItemCount()) {
				currentItem = Math.max(0, adapter.getItemCount() - 1);
			}
		}
		// Clearing caches drops views built by the old adapter and forces a new measure, since
		// item sizes may differ.
		invalidateItems(true);
	}

	protected WheelAdapter getViewAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项; 循环时越界的序号回绕, 不循环时越界的序号忽略
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items, the current item is left unchanged.
		if (adapter == null || adapter.getItemCount() == 0) {
			return;
		}
		int count = adapter.getItemCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// The double modulo keeps the result non-negative: with 5 items, -1 becomes 4 and 7
			// becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			onItemChanging(old, currentItem);
			// While scrolling only onItemChanging fires; finishScrolling reports onItemChanged
			// once at the end.
			if (!isScrolling) {
				onItemChanged();
			}
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidateItems(false);
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.setInterpolator(interpolator);
	}

	/** 当前项改变时调用(滚动中每经过一项都会调用) */
	protected void onItemChanging(int oldItem, int newItem) {
	}

	/** 当前项改变且已停下时调用 */
	protected void onItemChanged() {
	}

	void invalidateItems(boolean clearCaches) {
		if (clearCaches) {
			// A new array discards every cached view; itemHeight is reset and recomputed from the
			// next height.
			itemViews = new View[VISIBLE_ITEMS + 2];
			itemHeight = 0;
			requestLayout();
		}
		invalidate();
	}

	void startScrolling() {
		// Recorded so finishScrolling can tell whether the scroll ended on a different item.
		scrollStartItem = currentItem;
	}

	void finishScrolling() {
		// A scroll that returns to its starting item reports no change.
		if (currentItem != scrollStartItem) {
			onItemChanged();
		}
	}

	/**
	 * 滚动 delta 像素: 偏移超过半项时当前项移到相邻项, 偏移随之减去整项高度;
	 * 不循环时到头不再换项, 偏移留给回弹
	 */
	void doScroll(int delta) {
		scrollOffset += delta;
		int h = getItemHeight();
		if (adapter == null || h == 0) {
			invalidate();
			return;
		}
		// Rounds the offset to whole items, half away from zero: with h = 50, an offset of 30
		// gives (30+25)/50 = 1 step, -24 gives -49/50 = 0, and -26 gives -1. A positive offset
		// (content moved down) moves to a lower index.
		int steps = (scrollOffset + (scrollOffset > 0 ? h / 2 : -h / 2)) / h;
		int target = currentItem - steps;
		if (!cyclic) {
			int last = adapter.getItemCount() - 1;
			// Without cycling, the target is clamped to the first and last items and the steps are
			// recomputed, so at either end the offset keeps growing instead of the item changing.
			target = Math.max(0, Math.min(last, target));
			steps = currentItem - target;
		}
		if (steps != 0) {
			int offset = scrollOffset;
			setCurrentItem(target);
			// The offset drops by the item heights moved so the rows stay in place: 30 - 1 * 50 =
			// -20, which puts the new centre item where it was drawn before.
			scrollOffset = offset - steps * h;
		}
		invalidate();
	}

	private int getItemHeight() {
		// Computed only while still zero and once the view has a height; onSizeChanged also sets
		// it directly.
		if (itemHeight == 0 && getHeight() > 0) {
			itemHeight = getHeight() / VISIBLE_ITEMS;
		}
		return itemHeight;
	}

	// 取第 slot 个显示位置上序号为 index 的条目 View
	private View getItemView(int slot, int index) {
		int count = adapter.getItemCount();
		if (cyclic && count > 0) {
			// In cyclic mode indexes around the centre wrap, so the rows above item 0 show the
			// last items.
			index = ((index % count) + count) % count;
		}
		View v;
		// Indexes out of range, at the ends of a non-cyclic wheel, get a blank view so the row
		// spacing stays the same.
		if (index < 0 || index >= count) {
			v = adapter.getEmptyItemView(itemViews[slot], itemsParent);
		} else {
			v = adapter.getItemView(index, itemViews[slot], itemsParent);
		}
		itemViews[slot] = v;
		return v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (adapter != null && adapter.getItemCount() > 0) {
			// The current item's view, built into slot 0 and measured without constraints, sets
			// the size: the wheel is as wide as that item plus padding, and five times as tall.
			View v = getItemView(0, currentItem);
			if (v != null) {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = v.getMeasuredWidth();
				height = v.getMeasuredHeight() * VISIBLE_ITEMS;
			}
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division: a 252 px tall view gives 50 px rows and leaves 2 px unused.
		itemHeight = h / VISIBLE_ITEMS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		if (adapter == null || adapter.getItemCount() == 0 || h == 0) {
			return;
		}
		int center = getHeight() / 2;
		// half is 3, so rows -3 to 3 are drawn, which covers the partly visible rows at the edges
		// during a scroll.
		int half = VISIBLE_ITEMS / 2 + 1;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = -half; i <= half; i++) {
			View v = getItemView(i + half, currentItem + i);
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, width, h);
			canvas.save();
			// Row i is placed i rows from the centred row and shifted by scrollOffset; with h = 50
			// and a height of 250, row 0 starts at y = 100 before the offset.
			canvas.translate(getPaddingLeft(), center - h / 2 + i * h + scrollOffset);
			v.draw(canvas);
			canvas.restore();
		}
		// 中间选中行的上下两条线
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel still consumes the event, so nothing beneath it reacts.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once the finger moves, the parent is asked not to intercept, so a surrounding
			// scrolling container does not take over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.onTouchEvent(event);
	}
}
