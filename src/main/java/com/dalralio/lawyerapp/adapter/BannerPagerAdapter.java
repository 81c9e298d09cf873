package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.bc;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerPagerAdapter extends bc {
	private Context context;
	private List items;

	public BannerPagerAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int b() {
		return this.items.size();
	}

	@Override
	public boolean a(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object a(ViewGroup container, int position) {
		((ViewPager) container).addView((View) this.items.get(position));
		return this.items.get(position);
	}

	@Override
	public void a(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable a() {
		return null;
	}

	@Override
	public void a(View container) {}
}
