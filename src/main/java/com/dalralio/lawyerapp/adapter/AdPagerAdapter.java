/*
 * Builds the pages of a ViewPager carousel from a list of AdItem objects. Each page is an inflated
 * ad_item view that shows the item's title and an image loaded asynchronously through Universal
 * Image Loader. The pager calls instantiateItem to create a page, which this adapter adds to the
 * container itself, and later calls destroyItem to remove that same view. isViewFromObject matches
 * a page to its key because the view is its own key. Image URLs are built from the screen width
 * and the imageSize given to the constructor.
 */
package com.dalralio.lawyerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.AdItem;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

/**
 * 广告页面的 PagerAdapter
 */
public class AdPagerAdapter extends PagerAdapter {
	Context context;
	/**
	 * Raw list: every element is cast to AdItem in instantiateItem, so an element of any other
	 * type throws ClassCastException there.
	 */
	private List items;
	/**
	 * Passed as the second size argument to ImageOptions.buildImageUrl, after the screen width; it
	 * is fixed at construction.
	 */
	private int imageSize = 0;
	private DisplayImageOptions displayOptions;

	public AdPagerAdapter(Context context, List items, int imageSize) {
		this.context = context;
		this.items = items;
		this.imageSize = imageSize;
		// One options object is shared by all pages. The same placeholder drawable shows while
		// loading, for an empty URI and on failure, and bitmaps are cached both in memory and on
		// disk.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.homepage_ixon_tupian)
				.showImageForEmptyUri(R.drawable.homepage_ixon_tupian).showImageOnFail(R.drawable.homepage_ixon_tupian)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void startUpdate(View view) {
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.ad_item, null);
		AdItem item = (AdItem) items.get(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.news_itemimg);
		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		
		titleView.setText(item.getTitle());
		// The context is cast to Activity here, so the adapter must be built with an Activity
		// context or page creation throws ClassCastException.
		int width = AppConfig.getScreenWidth((Activity) context);
		String ajustedUrl = ImageOptions.buildImageUrl(item.getImageUrl(), width, imageSize, 0);
		CommonUtils.logDebug("AdPagerAdapter --->", ajustedUrl);
		ImageLoader.getInstance().displayImage(ajustedUrl, imageView, displayOptions, new ScaledBitmapLoadingListener(this));
		// A tap on the whole page hands the item's url and title to ActionClickListener.
		view.setOnClickListener(new ActionClickListener(this, context, item.getUrl(), item.getTitle()));
		
		((ViewPager) container).addView(view, 0);
		// The inflated view is both added to the pager and returned as the page key, which is what
		// isViewFromObject compares against and destroyItem removes.
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null saves no adapter state, and restoreState matches this by doing nothing.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}
}
