/*
 * Turns touch events into scroll deltas for a wheel. Drags report pixel deltas directly; flings
 * and timed scrolls run a Scroller stepped by a main-looper Handler about every 16 ms. When
 * movement stops, a justify request goes to the callback, and only the end of the justify
 * animation reports scroll finished. Start, delta, justify and finish all go through
 * WheelScrollCallback.
 */
package com.dalralio.lawyerapp.widget.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚轮的拖动、惯性滚动和居中动画
 */
class WheelScroller {
	private static final int MSG_SCROLL = 0;
	private static final int MSG_JUSTIFY = 1;
	// 动画每帧间隔(ms)
	private static final int FRAME_TIME = 16;
	private static final int SCROLL_DURATION = 400;

	private final Context context;
	private final WheelScrollCallback callback;
	private final GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private float lastTouchY;
	private boolean isScrollingPerformed;

	private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The sign is flipped: a Scroller moving from 0 to 30 reports -30, while a fling with
			// positive (downward) velocity runs the Scroller negative and so reports positive
			// deltas.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				callback.onScrolled(delta);
			}
			if (!scroller.isFinished()) {
				sendNext(msg.what);
			} else if (msg.what == MSG_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	WheelScroller(Context context, WheelScrollCallback callback) {
		this.context = context;
		this.callback = callback;
		this.scroller = new Scroller(context);
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Velocity is negated to match the sign flip in the handler, and the Y bounds are
				// effectively unlimited so the wheel limits the position itself.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				sendNext(MSG_SCROLL);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// The running animation is stopped before the Scroller is replaced, since the new one
		// starts with no motion.
		scroller = new Scroller(context, interpolator);
	}

	// 以动画滚动 distance 像素(负值向下), time 为 0 时用默认时长
	void scroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : SCROLL_DURATION);
		sendNext(MSG_SCROLL);
		startScrolling();
	}

	void stopScrolling() {
		scroller.forceFinished(true);
	}

	boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scroller.forceFinished(true);
			// A touch stops both the Scroller and any queued frame, so it halts a fling or justify
			// animation at once.
			animationHandler.removeCallbacksAndMessages(null);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pixels moved since the last counted move, positive downward; lastTouchY changes only
			// when at least one whole pixel moved, so small moves add up.
			int distance = (int) (event.getY() - lastTouchY);
			if (distance != 0) {
				startScrolling();
				callback.onScrolled(distance);
				lastTouchY = event.getY();
			}
			break;
		}
		// 抬手时没有形成惯性滚动, 直接居中
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			// A release that the gesture detector did not treat as a fling snaps to the nearest
			// item.
			justify();
		}
		return true;
	}

	private void sendNext(int what) {
		// At most one frame message is queued; a new request replaces any pending scroll or
		// justify frame.
		animationHandler.removeCallbacksAndMessages(null);
		animationHandler.sendEmptyMessageDelayed(what, FRAME_TIME);
	}

	private void justify() {
		callback.onJustifyRequested();
		// This is sent after the callback, so if the callback starts a scroll, the queued message
		// becomes MSG_JUSTIFY and that animation ends in finishScrolling instead of justifying
		// again.
		sendNext(MSG_JUSTIFY);
	}

	private void startScrolling() {
		// The flag makes onScrollStarted fire once per run of movement, until finishScrolling
		// clears it.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			callback.onScrollStarted();
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			callback.onScrollFinished();
			isScrollingPerformed = false;
		}
	}
}
