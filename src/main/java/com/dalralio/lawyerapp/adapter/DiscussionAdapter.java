/*
 * Binds DiscussionModel posts into rows that each hold two alternative layouts: a compact top
 * layout for pinned posts and a full body layout for ordinary ones. getView shows exactly one of
 * them per row and hides both essence icons before deciding. It attaches a click listener to
 * whichever layout is visible. The row position is stored as that layout's tag, and
 * TopItemClickListener or ItemClickListener reads it back to fetch the post from the shared items
 * list.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

public class DiscussionAdapter extends BaseAdapter {
	/**
	 * Package-private because the click listeners read context and items directly from the
	 * adapter.
	 */
	Context context;
	List items;
	private int imageWidth = 0;
	private int imageHeight = 0;

	private DisplayImageOptions displayOptions;

	public DiscussionAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		
		// Width and height come from the same dimension, so the avatar request is square and the
		// rounding radius is half of it.
		this.imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		this.imageHeight = context.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		
		this.displayOptions = ImageOptions.createRoundedOptions(imageWidth / 2, R.drawable.discusslon_touxiang);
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.discusion_list_item2, null);
			
			holder = new DiscussionViewHolder();
			holder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.body_layout);
			holder.topLayout = (LinearLayout) convertView.findViewById(R.id.top_layout);
			holder.topTitleView = (TextView) convertView.findViewById(R.id.tv_top_item_title);
			holder.usernameView = (TextView) convertView.findViewById(R.id.tv_username);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.essenceIcon = (ImageView) convertView.findViewById(R.id.iv_jing);
			holder.essenceTopIcon = ((ImageView) convertView.findViewById(R.id.iv_jingtop));
			holder.num1View = (TextView) convertView.findViewById(R.id.tv_num1);
			holder.num2View = (TextView) convertView.findViewById(R.id.tv_num2);
			
			convertView.setTag(holder);
		} 
		else {
			holder = (DiscussionViewHolder) convertView.getTag();
		}
		
		// Both essence icons are hidden first because a recycled row may still show one from its
		// previous post. Only the icon in the chosen layout is turned back on below.
		holder.essenceIcon.setVisibility(View.GONE);
		holder.essenceTopIcon.setVisibility(View.GONE);
		
		DiscussionModel discussion = (DiscussionModel) items.get(position);
		
		// isTop() decides which single layout is visible in this row.
		if (discussion.isTop()) {
			holder.bodyLayout.setVisibility(View.GONE);
			holder.topLayout.setVisibility(View.VISIBLE);
			// Essence is compared with the string "1". Any other value leaves the icon hidden, and
			// a null essence would throw NullPointerException.
			if (discussion.getEssence().equals("1")) {
				holder.essenceTopIcon.setVisibility(View.VISIBLE);
			}
			
			CommonUtils.setTextOrDefault(holder.topTitleView, discussion.getTitle(), "");
			
			// TopItemClickListener reads its index back from this tag, so the tag and the listener
			// are reset together on every bind of a recycled row.
			holder.topLayout.setTag(position);
			holder.topLayout.setOnClickListener(new TopItemClickListener(this, position));
		} 
		else {
			holder.bodyLayout.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.GONE);
			
			if (discussion.getEssence().equals("1")) {
				holder.essenceIcon.setVisibility(View.VISIBLE);
			}
			
			// The comment count is turned into text by string concatenation, while getViewCount is
			// passed directly.
			CommonUtils.setTextOrDefault(holder.num1View, discussion.getCommentCount() + "", "");
			CommonUtils.setTextOrDefault(holder.num2View, discussion.getViewCount(), "");
			CommonUtils.setTextOrDefault(holder.titleView, discussion.getTitle(), "");
			
			// The current time is passed alongside the creation time so DateUtils.formatTime can
			// format the creation time against now.
			String uiTimeStr = DateUtils.formatTime(DateUtils.now(), discussion.getCreateTime());
			holder.timeView.setText(uiTimeStr);
			
			CommonUtils.setTextOrDefault(holder.usernameView, discussion.getUsername(), "");
			
			// The description goes through CommonUtils.parseExpressions with the context instead
			// of being set as plain text.
			holder.descriptionView.setText(CommonUtils.parseExpressions(context, discussion.getDescription()));
			
			// Height is passed before width here. Both come from the same dimension, so the order
			// makes no difference.
			String ajustedUrl = ImageOptions.buildImageUrl(discussion.getImageUrl(), imageHeight, imageWidth, 2);
			ImageLoader.getInstance().displayImage(ajustedUrl, holder.imageView, displayOptions);
			
			// ItemClickListener reads this tag to find the post, so it must be refreshed each time
			// a recycled row is rebound.
			holder.bodyLayout.setTag(position);
			holder.bodyLayout.setOnClickListener(new ItemClickListener(this, position));
			CommonUtils.logDebug("", "");
		}
		
		return convertView;
	}

}
