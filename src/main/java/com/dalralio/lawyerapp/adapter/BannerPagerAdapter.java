/*
 * Pages through a list of ready-made views, one per page. instantiateItem adds the view at that
 * position to the ViewPager and returns that same view as the page key, so isViewFromObject can
 * compare the two directly and destroyItem can remove it. No page state is saved or restored.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Every element must be a View, since instantiateItem casts each one; the page count is the
	 * list size.
	 */
	private List items;

	public BannerPagerAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView((View) this.items.get(position));
		return this.items.get(position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View container) {}
}
