/*
 * Draws a two-state switch from two bitmaps. thumbBitmap is the full background and sets the
 * view's size; trackBitmap is the piece that slides over it. While the view is pressed, the piece
 * follows the finger. On release the state becomes on if the finger is past the background's
 * midpoint, and the listener is told only when the state changes.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalralio.lawyerapp.R;

/**
 *	实现双状态切换按钮，长方形
 */
public class ToggleButton extends View {
	
	private boolean checked = false;//按钮初始状态
	private boolean pressed = false;//按钮是否按下
	
	private int touchX;				//记录touch的x坐标
	
	Bitmap trackBitmap;
	Bitmap thumbBitmap;
	
	private ToggleStateListener listener;
	
	public ToggleButton(Context context) {
		super(context);
		loadBitmaps();
	}
	
	public ToggleButton(Context context,AttributeSet attrs){
		super(context,attrs);
		loadBitmaps();
	}
	
	/**
	 * 加载响应的图片资源
	 */
	private void loadBitmaps() {
		thumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dingan_my);
		trackBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bingdan_guaeli);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(thumbBitmap, 0, 0, null);
		if (pressed) {
			// Centres the piece on the finger and keeps it inside the background: with a 100 px
			// background and a 40 px piece, touchX 90 gives 70, clamped to 60.
			int left = touchX - trackBitmap.getWidth() / 2;
			if (left < 0)
				left = 0;
			else if (left > thumbBitmap.getWidth() - trackBitmap.getWidth())
				left = thumbBitmap.getWidth() - trackBitmap.getWidth();
			canvas.drawBitmap(trackBitmap, left, 0, null);
		} else {
			if (checked) {
				canvas.drawBitmap(trackBitmap, thumbBitmap.getWidth()
						- trackBitmap.getWidth(), 0, null);
			} else {
				canvas.drawBitmap(trackBitmap, 0, 0, null);
			}
		}
		super.onDraw(canvas);
	}




	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes from the background bitmap, whatever the measure specs say.
		setMeasuredDimension(thumbBitmap.getWidth(), thumbBitmap.getHeight());
	}




	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchX = (int) event.getX();
			pressed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = (int) event.getX();
			break;
		// A cancel drops the press without changing the state.
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			break;
		case MotionEvent.ACTION_UP:
			pressed = false;
			boolean nowState = false;
			int thumbMiddleX = thumbBitmap.getWidth() / 2;
			if (touchX > thumbMiddleX)
			{
				nowState = true;
			}
			if (nowState != checked && listener != null)
			{
				listener.onToggleStateChanged(nowState);
			}
			// Stored even when unchanged, so repeated releases past the midpoint keep it on.
			checked = nowState;
		}
		invalidate();
		return true;
	}

	public void setOnToggleStateChangedListener(
			ToggleStateListener l) {
		listener = l;
	}
	
	/**
	 * Only the field changes here; the new state shows at the next draw.
	 */
	public void setToggleState(boolean b){
		this.checked = b;
	}

}
