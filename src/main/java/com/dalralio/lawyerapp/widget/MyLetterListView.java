/*
 * Draws a vertical index bar with a fixed list of labels in equal slots and reports which label
 * the finger is over. dispatchTouchEvent maps the touch y to a slot, updates touchIndex and
 * notifies the listener when the slot changes. onDraw highlights that slot and shades the bar
 * while it is touched. The text size is scaled once from the screen size at construction, so the
 * context must be an Activity.
 */
package com.dalralio.lawyerapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.dalralio.lawyerapp.R;

public class MyLetterListView extends View {
	/**
	 * 29 labels; the slot count and the touch mapping both come from this array's length.
	 */
	String[]							letters			=
																						{
			"GPS", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T","U", "V", "W", "X", "Y", "Z", "~" };

	/**
	 * -1 means no slot is highlighted.
	 */
	int										touchIndex	= -1;
	LetterChangeListener	listener;
	Paint									paint				= new Paint();
	boolean								touching		= false;
	public int						textSize;
	private Context				context;

	public MyLetterListView(Context context) {
		super(context);
		this.context = context;
		initTextSize();
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initTextSize();
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initTextSize();
	}
	/**
	 * 根据屏幕尺寸初始化字体大小
	 */
	private void initTextSize() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		// Scales 17 by the smaller of width/480 and height/800; e.g. a 720x1280 screen gives
		// min(1.5, 1.6) = 1.5, so 25.5 rounds to 26.
		textSize = Math.round(17 * Math.min(dm.widthPixels / 480.0f, dm.heightPixels / 800.0f));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldTouchedIndex = touchIndex;
		final LetterChangeListener listener = this.listener;
		// Slot = y / height * 29, truncated; e.g. y = 110 on a 580-pixel bar gives 5.5, so slot 5,
		// the label "D".
		final int c = (int) (y / getHeight() * letters.length);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				// touchIndex is updated and the listener notified only when the slot changes, a
				// listener is set and the index falls inside the array.
				if (oldTouchedIndex != c) {
					if (listener != null) {
						if (c >= 0 && c < letters.length) {
							listener.onTouchingLetterChanged(letters[c]);
							touchIndex = c;
							invalidate();
						}
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (oldTouchedIndex != c) {
					if (listener != null) {
						if (c >= 0 && c < letters.length) {
							listener.onTouchingLetterChanged(letters[c]);
							touchIndex = c;
							invalidate();
						}
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling the touch clears the highlight and the shading.
			case MotionEvent.ACTION_UP:
				touching = false;
				touchIndex = -1;
				invalidate();
				break;
		}
		// Always consumes the event without calling super, so onTouchEvent never receives it.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (touching) {
			canvas.drawColor(Color.parseColor("#10000000"));
		}

		final int h = getHeight();
		final int w = getWidth();
		final int tw = w / 2;
		// Integer division; any pixels left below the last slot stay unused.
		final int itemHeight = h / letters.length;

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(context.getResources().getColor(R.color.app_maincolor));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);

			if (i == touchIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			final float measureText = paint.measureText(letters[i]);
			final float x = tw - measureText / 2;
			// The text baseline sits at the bottom of slot i, and x centres the measured text
			// horizontally.
			float y = itemHeight * i + itemHeight;

			canvas.drawText(letters[i], x, y, paint);
			// The paint is reset after every label so the highlight colour and bold text do not
			// carry over; the base settings are applied again at the top of the loop.
			paint.reset();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(LetterChangeListener onTouchingLetterChangedListener) {
		this.listener = onTouchingLetterChangedListener;
	}

}
