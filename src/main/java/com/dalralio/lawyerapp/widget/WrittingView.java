/*
 * Provides a free-hand drawing surface: each drag segment is drawn with a round-joined black
 * stroke onto an offscreen canvas backed by a transparent ARGB bitmap, and onDraw copies that
 * bitmap to the screen. onSizeChanged creates the bitmap at the view's size, so drawing needs a
 * layout pass first, and a resize starts a fresh blank bitmap. The bitmap and canvas are exposed
 * through getters and a canvas setter.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WrittingView extends View {

	private Paint paint = null;
	private Bitmap bitmap;
	private Canvas drawCanvas;
	private float prevX = 0;
	private float prevY = 0;
	private float currX = 0;
	private float currY = 0;

	public WrittingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		setPenSize(10);
	}

	public static Bitmap createBlankBitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(10);
		drawCanvas = new Canvas();
		drawCanvas.drawColor(Color.parseColor("#00000000"), PorterDuff.Mode.CLEAR);
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public Canvas getmCanvas() {
		return this.drawCanvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// After a move prev equals curr, so this draws nothing new; after a release curr is the
		// lift point, so the last segment from the final move to the lift is drawn here.
		drawCanvas.drawLine(prevX, prevY, currX, currY, paint);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		bitmap = WrittingView.createBlankBitmap(w, h);
		// Points the offscreen canvas at the new bitmap, dropping earlier strokes.
		drawCanvas.setBitmap(bitmap);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Marks the start of a stroke; nothing is drawn until the first move.
			prevX = event.getX();
			prevY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			currX = event.getX();
			currY = event.getY();
			// draw line
			drawCanvas.drawLine(prevX, prevY, currX, currY, paint);
			// Chains the segments: the next move starts where this one ended.
			prevX = currX;
			prevY = currY;
			// redraw
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			currX = event.getX();
			currY = event.getY();
			invalidate();
			break;
		}
		return true;
	}

	public void setColor(int color) {
		if (paint != null) {
			paint.setColor(color);
		}
	}

	public void setPenSize(float size) {
		if (paint != null) {
			paint.setStrokeWidth(size);
		}
	}

	/**
	 * Replacing the canvas redirects later strokes; onSizeChanged will attach it to a new bitmap.
	 */
	public void setmCanvas(Canvas mCanvas) {
		this.drawCanvas = mCanvas;
	}
}
