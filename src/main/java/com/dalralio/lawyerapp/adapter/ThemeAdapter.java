/*
 * Lists Contact entries as theme rows of the theme_itme layout with two counters, a title and a
 * full-width image. getView recycles rows through a ThemeHolder kept in the view tag. It requests
 * each image from the shared ImageLoader at screen width and the theme_userimg_h height, and
 * attaches a ThemeClickListener that opens the theme page for the row's Contact.
 */
package com.dalralio.lawyerapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.Contact;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThemeAdapter extends BaseAdapter {
	private ArrayList items;
	Context context;
	private int imageHeight = 0;

	private DisplayImageOptions defaultImage;
	/**
	 * Shared field reassigned on every getView call, so it only points at the holder of the row
	 * bound last.
	 */
	ThemeHolder holder = null;

	public ThemeAdapter(Context context, ArrayList items) {
		this.items = items;
		this.context = context;
		this.imageHeight = this.context.getResources()
				.getDimensionPixelOffset(R.dimen.theme_userimg_h);
		defaultImage = ImageOptions.createOptions(R.drawable.content_bg);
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

		if (convertView == null) {

			convertView = View.inflate(context, R.layout.theme_itme, null);

			holder = new ThemeHolder(this);
			holder.layoutView = (RelativeLayout) convertView
					.findViewById(R.id.parent);
			holder.numberThemeView = (TextView) convertView
					.findViewById(R.id.tv_number_theme);
			holder.numberPeopleView = (TextView) convertView
					.findViewById(R.id.tv_number_people);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ThemeHolder) convertView.getTag();
		}

		Contact item = (Contact) items.get(position);
		// Concatenation gives setText a String whatever type the email field has.
		holder.numberThemeView.setText(item.getEmail() + "");
		holder.numberPeopleView.setText(item.getAddress());
		holder.titleView.setText(item.getRemark());
		
		// The image path is read from the mobile field.
		String imageUrl = item.getMobile();
		// The context must be an Activity because the screen width is read through it.
		String url = ImageOptions.buildImageUrl(imageUrl,
				AppConfig.getScreenWidth((Activity) context), imageHeight,
				2);
		
		ImageLoader.getInstance().displayImage(url,holder.imageView,defaultImage);
		// A new listener per bind keeps a recycled row opening its current Contact.
		holder.layoutView.setOnClickListener(new ThemeClickListener(this, item));	
		return convertView;
	}
}
