/*
 * An ImageView in matrix mode that fits a bitmap to a given size and lets an outside touch handler
 * pan and pinch-zoom it; the class handles no touch events itself. setupImage must run first,
 * because it builds baseMatrix, the live transform, and minMatrix, the fitted state that
 * everything falls back to. beginDrag and beginPinch copy baseMatrix into savedMatrix, and each
 * later move rebuilds baseMatrix from that copy. updateImageBounds shows baseMatrix and records
 * the image edges, which constrainToBounds, getBack and getNext read.
 */
package com.dalralio.lawyerapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

//图片滑动、放大
public class ZoomImageView extends ImageView {
	
	float previousScale = 0.0F;
	float fitScale = 0.0F;
	float scale = 0.0F;
	private float imageHeight;
	float scaledWidth= 0.0F;
	float scaledHeight =0.0F;
	private float imageWidth;
	float leftLimit = 0.0F;
	float rightLimit =0.0F;
	float topLimit = 0.0F;
	float bottomLimit = 0.0F;
	private int viewWidth;
	private int viewHeight;
	ImageBounds imageBounds = new ImageBounds(this);
    /**
     * Filled by Matrix.getValues: index 0 is the x scale, index 2 the x translation and index 5
     * the y translation.
     */
    float[] matrixValues = new float[9];
    Matrix baseMatrix;
    PointF lastTouch = new PointF();
    float pinchThreshold = 0.0F;
    float touchSlop = 0.0F;
    int scaleMode = 3;
    Matrix minMatrix; 
    String zoomMode = null;
    float startDistance = 0.0F;
    boolean initialized = false;
    Matrix savedMatrix;
	public Bitmap bitmap = null;
	boolean locked = false;
	float bottomOffset = 50.0F;
	float offsetX = 0.0F;
	float offsetY = 0.0F;

	//计算滑动触点距离
	private float pointerDistance(MotionEvent paramMotionEvent){
		// Distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50. The event
		// must carry two pointers.
		float f1 = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
		float f2 = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
		return FloatMath.sqrt(f1 * f1 + f2 * f2);
	}

	public float beginPinch(MotionEvent paramMotionEvent){
		this.startDistance = pointerDistance(paramMotionEvent);
		// At 10 pixels or less, savedMatrix is not updated; the caller gets the distance back and
		// decides whether to treat the gesture as a pinch.
		if(this.startDistance > 10.0F)
			this.savedMatrix.set(this.baseMatrix);
		return this.startDistance;
	}

	public ZoomImageView(Context paramContext){
		super(paramContext);
		setScaleType(ImageView.ScaleType.MATRIX);
	}


	public ZoomImageView(Context paramContext, AttributeSet paramAttributeSet){
		super(paramContext, paramAttributeSet);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	//更新图片边距
	public void updateImageBounds(){
		setImageMatrix(this.baseMatrix);
		Rect localRect = getDrawable().getBounds();
		getImageMatrix().getValues(this.matrixValues);
		// The x scale is used for both sizes because every scale applied here is uniform. For
		// example, bounds of 400x300 at scale 0.5, translated to (100,200), give edges 100, 200,
		// 300 and 350.
		this.imageWidth = (localRect.width() * this.matrixValues[0]);
		this.imageHeight = (localRect.height() * this.matrixValues[0]);
		this.imageBounds.left = this.matrixValues[2];
		this.imageBounds.top = this.matrixValues[5];
		this.imageBounds.right = (this.imageBounds.left + this.imageWidth);
		this.imageBounds.bottom = (this.imageBounds.top + this.imageHeight);
	}


	//限制图片缩放范围
	public void constrainToBounds(int paramInt){
		// Reads imageBounds as last recorded, so updateImageBounds must run first; these steps
		// change only baseMatrix. An image wider than the view slides back flush with the edge it
		// left, and a narrower one snaps to minMatrix.
		if ((this.imageBounds.left >= 0.0F) && (this.imageBounds.right >= this.viewWidth))
			if (this.imageWidth > this.viewWidth)
				this.baseMatrix.postTranslate(0.0F - this.imageBounds.left, 0.0F);
			else
				this.baseMatrix.set(this.minMatrix);
		if ((this.imageBounds.right <= this.viewWidth) && (this.imageBounds.left <= 0.0F))
			if (this.imageWidth > this.viewWidth)
				this.baseMatrix.postTranslate(this.viewWidth - this.imageBounds.right, 0.0F);
			else
				this.baseMatrix.set(this.minMatrix);
		if ((this.imageBounds.top >= 0.0F) && (this.imageBounds.bottom >= this.viewHeight))
			this.baseMatrix.postTranslate(0.0F, 0.0F - this.imageBounds.top);
		// For example, with viewHeight 800, top -100 and bottom 700: 750 is at most 800, so the
		// image moves down by 50 and its bottom sits 50 pixels above the view's bottom.
		if ((this.imageBounds.bottom + this.bottomOffset <= this.viewHeight) && (this.imageBounds.top <= 0.0F))
			this.baseMatrix.postTranslate(0.0F, this.viewHeight - this.imageBounds.bottom - this.bottomOffset);
		if (paramInt == 2){
			updateImageBounds();
			if ((this.imageWidth < this.scaledWidth) && (this.imageHeight < this.scaledHeight))
				this.baseMatrix.set(this.minMatrix);
			if (((this.imageBounds.left >= this.leftLimit) || (this.imageBounds.right <= this.rightLimit)) && ((this.imageBounds.top >= this.topLimit) || (this.imageBounds.bottom <= this.bottomLimit)))
				if ("small".equals(this.zoomMode))
					this.baseMatrix.set(this.minMatrix);
		}
	}

	public void setupImage(Context paramContext, int paramInt1, int paramInt2, Bitmap paramBitmap){
		this.bitmap = paramBitmap;
		super.setImageBitmap(this.bitmap);
		this.viewWidth = paramInt1;
		this.viewHeight = paramInt2;
		this.previousScale = this.scale;
		this.imageWidth = this.bitmap.getWidth();
		this.imageHeight = this.bitmap.getHeight();
		// The fit scale is the smaller ratio, capped at 1 so small images are not enlarged. For
		// example, a 1080x1920 view and a 2160x1440 bitmap give ratios of 0.5 and 1.33, so the
		// scale is 0.5.
		float widthScale = this.viewWidth / this.imageWidth;
		float heightScale = this.viewHeight / this.imageHeight;
		if (widthScale <= heightScale)
			this.fitScale = widthScale;
		else
			this.fitScale = heightScale;
		if (this.fitScale < 1.0F){
			scale = fitScale;
		}
		else
			scale = 1.0F;
		this.previousScale = this.scale;
		this.baseMatrix = new Matrix();
		this.minMatrix = new Matrix();
		this.savedMatrix = new Matrix();
		// Centering the unscaled image and then scaling around the view's center keeps it
		// centered; in the example, it lands at left 0, top 600, with size 1080x720.
		this.baseMatrix.postTranslate((this.viewWidth - this.imageWidth) / 2.0F, (this.viewHeight - this.imageHeight) / 2.0F);
		int centerWidth = viewWidth / 2;
		int centerHeight = viewHeight / 2;
		this.scaledWidth = (this.imageWidth * this.scale);
		this.scaledHeight = (this.imageHeight * this.scale);
		this.baseMatrix.postScale(this.scale, this.scale, centerWidth, centerHeight);
		this.minMatrix.set(this.baseMatrix);
		this.savedMatrix.set(this.baseMatrix);
		updateImageBounds();
	}

	public void resetMatrix(){
		if ((this.baseMatrix != null) && (this.minMatrix != null)){
			this.baseMatrix.set(this.minMatrix);
			updateImageBounds();
		}
	}

	public void beginDrag(MotionEvent paramMotionEvent){
		this.savedMatrix.set(this.baseMatrix);
		this.lastTouch.set(paramMotionEvent.getX(), paramMotionEvent.getY());
	}

	public void scaleImage(MotionEvent paramMotionEvent){
		float distance = pointerDistance(paramMotionEvent);
		if (distance > 10.0F){
			this.baseMatrix.set(this.savedMatrix);
			// The ratio is measured against the distance at the pinch start and applied to the
			// saved copy, around the view's center. For example, going from 100 to 150 pixels
			// gives 1.5 and "enlarge"; going from 100 to 80 gives 0.8 and "small".
			this.scale = (distance / this.startDistance);
			if (this.scale < 1.0F){
				this.zoomMode = "small";
				this.baseMatrix.postScale(this.scale, this.scale, this.viewWidth / 2, this.viewHeight / 2);
			}
			else{
				this.zoomMode = "enlarge";
				this.baseMatrix.postScale(this.scale, this.scale, this.viewWidth / 2, this.viewHeight / 2);
			}
		}
	}

	public void dragImage(MotionEvent paramMotionEvent){
		this.baseMatrix.set(this.savedMatrix);
		// Applies the total offset since beginDrag; for example, a start of (100,200) and a
		// current point of (130,190) move the image by (30,-10).
		this.baseMatrix.postTranslate(paramMotionEvent.getX() - this.lastTouch.x, paramMotionEvent.getY() - this.lastTouch.y);
	}

	public boolean getBack(){
		// True when the left edge is at or past the view's left while the right edge still reaches
		// the view's right.
		return (this.imageBounds.left >= 0.0F) && (this.imageBounds.right >= this.viewWidth);
	}

	public boolean getNext(){
		// True when the right edge is inside the view while the left edge is at least 2 pixels
		// beyond the view's left.
		return (this.imageBounds.right <= this.viewWidth) && (this.imageBounds.left <= -2.0F);
	}

}
