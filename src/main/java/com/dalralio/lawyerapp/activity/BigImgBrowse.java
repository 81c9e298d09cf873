/*
 * Full-screen image viewer. It takes a URL list and a start index from the intent, closes at once
 * when the list is missing or empty, and resets an out-of-range index to 0. The pager adapter
 * creates a fresh ZoomImageView per page, loads its image with Universal Image Loader, and fits it
 * to the screen once loaded. The page listener keeps the position label in step. One shared touch
 * listener handles drag and pinch on each image and decides, for each event, whether the pager may
 * take the gesture over for paging.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.widget.ZoomImageView;

import java.util.ArrayList;

/**
 * 大图浏览：图片地址列表（"imgUrlArr"）从第 "currentIndex" 张起逐张左右翻看，每张可拖动、双指缩放
 */
public class BigImgBrowse extends BaseActivity {

	ViewPager vp_imgs;
	TextView tv_index;
	ArrayList<String> imgUrls;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_img_browse);
		imgUrls = getIntent().getStringArrayListExtra("imgUrlArr");
		// Leaving before the adapter is attached means getCount never runs against a missing list.
		if (imgUrls == null || imgUrls.size() == 0) {
			finish();
			return;
		}
		int currentIndex = getIntent().getIntExtra("currentIndex", 0);
		// A start index outside the list, e.g. 5 for three images, falls back to the first image.
		if (currentIndex < 0 || currentIndex >= imgUrls.size()) {
			currentIndex = 0;
		}
		// One placeholder image covers loading, an empty URL and failure; images are cached both
		// in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mr_picture).showImageForEmptyUri(R.drawable.mr_picture).showImageOnFail(R.drawable.mr_picture).cacheInMemory(true).cacheOnDisk(true).build();

		tv_index = (TextView) findViewById(R.id.tv_index);
		vp_imgs = (ViewPager) findViewById(R.id.vp_imgs);
		vp_imgs.setAdapter(pagerAdapter);
		vp_imgs.setOnPageChangeListener(pageChangeListener);
		vp_imgs.setCurrentItem(currentIndex);
		// The label is set directly because the page listener is not notified when the start page
		// is already 0.
		showIndex(currentIndex);
	}

	final void showIndex(int position) {
		// Positions are 0-based, so page 0 is shown as number 1 of the total.
		tv_index.setText(getString(R.string.big_img_index, position + 1, imgUrls.size()));
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ZoomImageView imageView = new ZoomImageView(BigImgBrowse.this);
			// Every page shares one touch listener, so the gesture state lives in the listener,
			// not in the view.
			imageView.setOnTouchListener(zoomTouchListener);
			String url = ImageOptions.buildImageUrl(imgUrls.get(position), 0, 0, 0);
			ImageLoader.getInstance().displayImage(url, imageView, options, imageLoadListener);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed when the pager drops them, and instantiateItem always builds a new
			// view.
			container.removeView((View) object);
		}
	};

	/** 图片载入后按屏幕大小居中缩放，之后的拖动、缩放都以此为准 */
	private SimpleImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Sizing uses the screen width and height, so the first fit is to the whole screen.
			if (loadedImage != null) {
				((ZoomImageView) view).setupImage(BigImgBrowse.this, AppConfig.getScreenWidth(BigImgBrowse.this),
						AppConfig.getScreenHeight(BigImgBrowse.this), loadedImage);
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			showIndex(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 单指拖动、双指缩放；图片拖到左右边缘时（getBack/getNext）才让翻页接手，松手后图片回到界内。
	 */
	private View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
		private static final int NONE = 0;
		private static final int DRAG = 1;
		private static final int ZOOM = 2;
		// mode and pinched carry over between the events of one gesture and are reset on the first
		// finger down.
		private int mode = NONE;
		// 这次手势里缩放过：松手时按缩放的规则收回（缩得比适配尺寸还小就复原）
		private boolean pinched = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ZoomImageView imageView = (ZoomImageView) v;
			// While the view has no bitmap the touch is not consumed, so the pager handles it
			// alone.
			if (imageView.bitmap == null) {
				return false;
			}
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				imageView.beginDrag(event);
				mode = DRAG;
				pinched = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Zoom mode starts only when beginPinch returns more than 10; otherwise the
				// current mode stays.
				if (imageView.beginPinch(event) > 10.0F) {
					mode = ZOOM;
					pinched = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Scaling needs two pointers. After a second finger lifts, mode is NONE and moves
				// only refresh the bounds.
				if (mode == ZOOM && event.getPointerCount() > 1) {
					imageView.scaleImage(event);
				} else if (mode == DRAG) {
					imageView.dragImage(event);
				}
				imageView.updateImageBounds();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends both zoom and drag until the next first finger
				// down.
				mode = NONE;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// constrainToBounds gets 2 if any pinch happened in this gesture, and 1 after a
				// drag only.
				imageView.constrainToBounds(pinched ? 2 : 1);
				imageView.updateImageBounds();
				mode = NONE;
				break;
			default:
				break;
			}
			// When getBack or getNext reports an edge, the parent pager is allowed to intercept
			// and page; otherwise it is told not to, so the drag stays on the image.
			v.getParent().requestDisallowInterceptTouchEvent(!(imageView.getBack() || imageView.getNext()));
			// Every event is consumed once a bitmap exists, so the pager sees the gesture only
			// through interception.
			return true;
		}
	};
}
