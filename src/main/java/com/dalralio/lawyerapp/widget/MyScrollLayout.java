/*
 * Pages its children horizontally, one view-width per screen, and lets the user drag between them.
 * onMeasure gives every child the parent's own measure specs and re-applies the scroll for
 * currentScreen, onLayout lines the children up side by side, and onTouchEvent drags with scrollBy
 * and, on release, picks a target screen from the fling velocity. snapToScreen starts the
 * Scroller, and computeScroll moves the scroll position each frame until the animation ends.
 * Releasing on the last screen twice in a row stores a "notFirst" preference, opens the login
 * screen and finishes the host, which must be an IntroduceActivity.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.activity.IntroduceActivity;
import com.dalralio.lawyerapp.utils.PrefsHelper;

public class MyScrollLayout extends ViewGroup {
	private VelocityTracker velocityTracker;

	private int initialScreen = 0;

	private Scroller scroller;

	private int currentScreen;

	private float lastX;

	private ViewChangeListener listener;

	private boolean flinging = false;

	/**
	 * Counts consecutive releases that end on the last screen; reaching 2 leaves the pages.
	 */
	private int edgeSwipeCount = 0;

	private Context context;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyScrollLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		currentScreen = initialScreen;
		scroller = new Scroller(context);
	}

	/**
	 * Refuses a drag that would go left of the first screen or right of the last; with three
	 * children 1080 px wide, a drag is refused once scrollX is at or below 0 going left, or at or
	 * above 2160 going right.
	 */
	private boolean canScrollBy(int dx) {
		return !(getScrollX() <= 0 && dx < 0 || getScrollX()
				>= (getChildCount() - 1) * getWidth() && dx > 0);
	}

	public void snapToNearestScreen() {
		final int width = getWidth();
		final int padding = width / 2;
		// Adding half a width rounds to the nearest screen: width 1080 and scrollX 600 give (600 +
		// 540) / 1080 = 1.
		final int whichScreen = (getScrollX() + padding) / width;
		snapToScreen(whichScreen);
	}

	public void snapToScreen(int whichScreen) {
		// Out-of-range indexes are clamped to the first or last child.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {
			int delta = whichScreen * getWidth() - getScrollX();
			// The duration is the distance in milliseconds, so a 540 px snap takes 540 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta));
			currentScreen = whichScreen;
			invalidate();
			System.out.println("snapToScreen");
			// The listener hears only of snaps that actually move; a screen that is already
			// aligned fires nothing and leaves currentScreen unchanged.
			if (null != listener) {
				listener.OnViewChange(currentScreen);
			}
		}
	}

	public void setViewChangeListener(ViewChangeListener l) {
		listener = l;
	}

	@Override
	public void computeScroll() {
		// Called while drawing; postInvalidate keeps frames coming until computeScrollOffset
		// reports the animation done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(),
					scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l,
			int t, int r, int b) {
		if (changed) {
			int childLeft = 0;
			final int childCount = getChildCount();

			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE){
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft+childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;
					
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		final int count = getChildCount();
		for (int index = 0; index < count; ++index) {
			final View child = getChildAt(index);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the current screen's offset so that a width change keeps the same page in
		// view.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (velocityTracker == null){
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// A new touch stops a running snap so the drag starts from where the animation was.
			if (!scroller.isFinished()){
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta and scrolls toward later screens. When
			// the move is refused, lastX stays put, so the blocked distance keeps adding up.
			int deltaX = (int) (lastX - x);
			if (canScrollBy(deltaX)) {
				if (velocityTracker != null){
					velocityTracker.addMovement(event);
				}
				lastX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (velocityTracker != null){
				velocityTracker.addMovement(event);
				// 1000 gives pixels per second; a positive value means the finger moved right,
				// back toward earlier screens.
				velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) velocityTracker.getXVelocity();
			}

			// A release faster than 600 px/s flips one screen in the fling direction; slower
			// releases settle on the nearest screen.
			if (velocityX > 600 && currentScreen > 0){
				snapToScreen(currentScreen - 1);
				flinging = true;
			}
			else if (velocityX < -600
					&& currentScreen < getChildCount() - 1){
				snapToScreen(currentScreen + 1);
				flinging = true;
			}
			else{
				snapToNearestScreen();
				flinging = false;
			}

			if (currentScreen == getChildCount() - 1){
				edgeSwipeCount++;
			}
			else{
				edgeSwipeCount = 0; 
			}
			
			if (velocityTracker != null){
				velocityTracker.recycle();
				velocityTracker = null;
			}
			// Example: a snap onto the last screen counts 1, and a second release there counts 2,
			// which launches login.
			if (currentScreen == getChildCount() - 1 && edgeSwipeCount == 2){
				PrefsHelper.getInstance(context).putString("notFirst", "true");
				ActivityLauncher.openLoginForResult(context, 6);
				((IntroduceActivity) context).finish();
			}
			
			break;
		}
		
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

}
