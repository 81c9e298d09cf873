/*
 * Shows HTML snippets as plain styled TextViews in a ViewPager, with one page built per position.
 * Each entry is converted from HTML markup into styled text at bind time.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.ArrayList;

public class HtmlPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Each entry is cast to String, and the fixed page count means at least two entries must be
	 * present or instantiateItem throws on a missing index.
	 */
	private ArrayList htmlItems;
	
	public HtmlPagerAdapter(Context context,ArrayList htmlItems) {
		this.context = context;
		this.htmlItems=htmlItems;
	}
	
	// Always shows two pages, regardless of the list size
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Logs the position and list size on every page build, which helps when the fixed count
		// and the list length differ.
		CommonUtils.logDebug("PkIdeaAdapter","position="+position+"; size="+htmlItems.size());
		TextView textView = new TextView(this.context);
		// Padding of 40 and text size 18 are applied by the TextView methods in pixels and scaled
		// sp respectively.
		textView.setPadding(40, 40, 40, 40);
		textView.setTextColor(this.context.getResources().getColor(R.color.black));
		textView.setTextSize(18);
		// Html.fromHtml turns the markup into styled text, so tags show as formatting rather than
		// as literal text.
		textView.setText(Html.fromHtml((String)htmlItems.get(position)));
		((ViewPager) container).addView(textView, 0);
		return textView;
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
	public void startUpdate(View container) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so pages are rebuilt from htmlItems after the pager is recreated.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

}
