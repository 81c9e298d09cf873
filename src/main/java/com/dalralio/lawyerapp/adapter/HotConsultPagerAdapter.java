/*
 * Shows items two per page in a ViewPager. instantiateItem inflates a fresh page layout with two
 * slots and fills them from the item pair for that page. It loads each avatar through the image
 * loader at a fixed pixel size and attaches a HotConsultItemClickListener, which opens ordering or
 * login. The page layout is the key returned to the pager, so isViewFromObject and destroyItem
 * both work on that view.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.ImageItem;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

public class HotConsultPagerAdapter extends PagerAdapter {
	/**
	 * Package-visible so HotConsultItemClickListener can launch activities with it.
	 */
	Context context;
	private List items;
	private DisplayImageOptions imageOptions;

	public HotConsultPagerAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		// The same placeholder drawable shows while loading, for an empty URI and on failure;
		// images are cached in memory and on disk.
		this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.select_icon_biao_zhi).showImageForEmptyUri(R.drawable.select_icon_biao_zhi).showImageOnFail(R.drawable.select_icon_biao_zhi).cacheInMemory(true).cacheOnDisk(true).build();
	}

	// two items per page, so an odd count needs one extra page
	@Override
	public int getCount() {
		// Example: 5 items give 5/2 = 2 full pages plus one page for the remainder, 3 pages in
		// all.
		int num = this.items.size() / 2;
		if (this.items.size() % 2 > 0) {
			return num + 1;
		}
		return num;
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
		View twoItemLayout = LayoutInflater.from(this.context).inflate(R.layout.hotconsult_item_layout, null);
		LinearLayout item1 = (LinearLayout) twoItemLayout.findViewById(R.id.item1);
		LinearLayout item2 = (LinearLayout) twoItemLayout.findViewById(R.id.item2);
		// Page p covers indexes 2p and 2p+1. On the last page of an odd list, such as page 2 of 5
		// items, only index 4 exists and the second slot stays empty.
		int i = position * 2;
		int index = 0;
		while (i < this.items.size() && i < (position * 2) + 2) {
			View layout = LayoutInflater.from(this.context).inflate(R.layout.hotconsult_item, null);
			ImageView ivIcon = (ImageView) layout.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
			ImageItem item = (ImageItem) this.items.get(i);
			CommonUtils.setTextOrDefault(tvName, item.getName(), "");
			layout.setOnClickListener(new HotConsultItemClickListener(this, item));

            int w = context.getResources().getDimensionPixelOffset(R.dimen.discusion_img_wh);
            String avatar = ImageOptions.buildImageUrl(item.getImageUrl(), w, w, 2);
            ImageLoader.getInstance().displayImage(avatar, ivIcon, this.imageOptions);

            // index counts the items placed on this page: 0 fills the first slot and 1 fills the
            // second.
            if (index == 0) {
				item1.addView(layout);
			} else if (index == 1) {
				item2.addView(layout);
			}
			i++;
			index++;
		}
		((ViewPager) container).addView(twoItemLayout, 0);
		return twoItemLayout;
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
