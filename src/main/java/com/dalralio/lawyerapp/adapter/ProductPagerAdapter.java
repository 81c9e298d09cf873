/*
 * Feeds product images to a ViewPager carousel, one ad_item page per AdItem that shows only the
 * image. The image URL is used as stored rather than rebuilt for a size. Pages are added to and
 * removed from the pager container directly, and each page view serves as its own key in
 * isViewFromObject.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.AdItem;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.List;

/**
 * 商品图片的轮播适配器
 * 
 */
public class ProductPagerAdapter extends PagerAdapter {
	private Context context;
	private List items;
	private DisplayImageOptions displayOptions;
	private int imageSize = 0;

	public ProductPagerAdapter(Context context, List items, int imageSize) {
		this.context = context;
		this.items = items;
		this.imageSize = imageSize;
		// One large placeholder is used for loading, an empty URI and failure, and images are
		// cached in memory and on disk.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shangpin_default_big)
				.showImageForEmptyUri(R.drawable.shangpin_default_big).showImageOnFail(R.drawable.shangpin_default_big)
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
		
		AppConfig.getScreenWidth((Activity) context);
		String ajustedUrl = item.getImageUrl();
		// An empty URL is swapped for a fixed non-empty string before loading. The empty-URI and
		// failure placeholders set above are the same drawable either way.
		if(StringUtils.isEmpty(ajustedUrl)) {
			ajustedUrl = "http";
		}
		ImageLoader.getInstance().displayImage(ajustedUrl, imageView, displayOptions);
		((ViewPager) container).addView(view, 0);
		// The view is both added to the container and returned as the page key compared in
		// isViewFromObject.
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
