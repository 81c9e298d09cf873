/*
 * Shows a grid of ImageItem cells, each with a title, an image and a click listener. Every bind
 * first hides and disables the cell. It then shows the title and image and enables the cell only
 * when the item's image URL is non-empty. This reset keeps a recycled cell from showing the
 * previous item's content. Child views are cached in a CounselViewHolder stored as the cell's tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.ImageItem;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

public class CounselAdapter extends BaseAdapter {

	/**
	 * Package-private so CounselClickListener can reach it through the adapter to start
	 * activities.
	 */
	Context context;
	private List items;
	private DisplayImageOptions displayOptions;

	public CounselAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		// One placeholder is used for loading, an empty URI and failure, with memory and disk
		// caching.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.select_icon_biao_zhi)
				.showImageForEmptyUri(R.drawable.select_icon_biao_zhi).showImageOnFail(R.drawable.select_icon_biao_zhi)
				.cacheInMemory(true).cacheOnDisk(true).build();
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
		CounselViewHolder holder;
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.zixun_grid_item, null);
			holder = new CounselViewHolder(this);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_parent);
			convertView.setTag(holder);
		}
		else {
			holder = (CounselViewHolder) convertView.getTag();
		}
		
		ImageItem counsel = (ImageItem) items.get(position);
		// Reset before binding, because a recycled cell may still be visible and enabled from an
		// earlier item that had an image.
		holder.titleView.setVisibility(View.INVISIBLE);
		holder.imageView.setVisibility(View.INVISIBLE);
		holder.container.setEnabled(false);
		
		//根据图片来显示内容，如果图片存在，将图片和标题显示，否则不显示
		if(!counsel.getImageUrl().equals("")){
			// Reached only for a non-empty image URL. A null URL would throw NullPointerException
			// in the equals test above.
			holder.titleView.setText(counsel.getTitle());
			// The same pixel value is used for both width and height, so the image request is
			// square.
			int wh = context.getResources().getDimensionPixelOffset(R.dimen.discusion_img_wh2);
			
			String ajustedUrl = ImageOptions.buildImageUrl(counsel.getImageUrl(), wh, wh, 2);
			ImageLoader.getInstance().displayImage(ajustedUrl, holder.imageView, displayOptions);
			holder.titleView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.container.setEnabled(true);
		}
		// A listener is attached to every cell, but a disabled container does not turn touches
		// into clicks, so only cells with an image respond.
		holder.container.setOnClickListener(new CounselClickListener(this, counsel));
	
		
		return convertView;
	}
	
}
