/*
 * Lists UserProfile entries as trafficfmmore_item rows with an image, a title and a description,
 * and attaches no tap handling. getView recycles rows through a TrafficFmMoreHolder stored in the
 * view tag. It fills the title from the phone field and the description from the email field, and
 * loads the image named by the name field through the shared ImageLoader.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.UserProfile;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TrafficFmMoreAdapter extends BaseAdapter {

	/**
	 * Raw list; each element must be a UserProfile or the cast in getView throws.
	 */
	private List items;
	private Context context;
	private DisplayImageOptions defaultImage;
	private int imageWidth = 0;
	private int imageHeight = 0;

	public TrafficFmMoreAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		defaultImage = ImageOptions.createOptions(R.drawable.hot_icon_moren);
		// Both sides come from fm_item_img_h, so images are requested square, the same size
		// TrafficFmAdapter uses.
		imageWidth = this.context.getResources().getDimensionPixelOffset(
				R.dimen.fm_item_img_h);
		imageHeight = this.context.getResources().getDimensionPixelOffset(
				R.dimen.fm_item_img_h);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrafficFmMoreHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise its cached views come
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.trafficfmmore_item, null);
			holder = new TrafficFmMoreHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_img);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
			
			convertView.setTag(holder);
		} else {
			holder = (TrafficFmMoreHolder) convertView.getTag();
		}
		UserProfile userprofile = (UserProfile) items.get(position);
		holder.titleView.setText(userprofile.getPhone());
		holder.descView.setText(userprofile.getEmail());
		
		String imageUrl = userprofile.getName();
		String url = ImageOptions.buildImageUrl(imageUrl, imageWidth,
				imageHeight, 2);

		ImageLoader.getInstance().displayImage(url, holder.imageView,
				defaultImage);
		return convertView;
	}

}
