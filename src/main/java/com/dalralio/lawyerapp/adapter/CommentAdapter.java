/*
 * Shows a lawyer's received reviews, one row per CommentInfo, reusing recycled rows through a
 * CommentHolder kept in the view tag. The numeric comment type is turned into a label by
 * commentTypeText. The avatar is requested at the header size with rounded options built once.
 * When openDetail is set, each bound row gets a click listener that carries that row's comment.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.CommentInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

/**
 * 律师收到的评价: 头像、用户名、时间、好评/中评/差评、内容
 */
public class CommentAdapter extends BaseAdapter {
	Context context;
	/**
	 * Elements must be CommentInfo; getView casts each one.
	 */
	private List items;
	// 为 true 时点击一条评价打开评价详情
	private boolean openDetail;
	/**
	 * Avatar side length in pixels; half of it is passed as the rounding argument, e.g. a 96 px
	 * side passes 48.
	 */
	private int headSize;
	private DisplayImageOptions headOptions;

	public CommentAdapter(Context context, List items, boolean openDetail) {
		this.context = context;
		this.items = items;
		this.openDetail = openDetail;
		this.headSize = context.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		this.headOptions = ImageOptions.createRoundedOptions(headSize / 2, R.drawable.discusslon_touxiang);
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
		// The position is used as the id, so ids shift when the list changes.
		return position;
	}

	// comment_type: 1 好评, 2 中评, 3 差评 (见 LawyerCommentActivity)
	private String commentTypeText(String type) {
		if ("1".equals(type)) {
			return "好评";
		} else if ("2".equals(type)) {
			return "中评";
		} else if ("3".equals(type)) {
			return "差评";
		}
		// An unknown or null type gives an empty label; calling equals on the literal keeps a null
		// type from throwing.
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			// A null root means the XML root's layout params are not applied by the inflater.
			convertView = View.inflate(context, R.layout.comment_item, null);
			// The holder keeps a reference to this adapter.
			holder = new CommentHolder(this);
			holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}

		CommentInfo comment = (CommentInfo) items.get(position);
		CommonUtils.setTextOrDefault(holder.nameView, comment.getUsername(), "");
		CommonUtils.setTextOrDefault(holder.timeView, comment.getCreateTime(), "");
		// setText is called directly because commentTypeText never returns null.
		holder.typeView.setText(commentTypeText(comment.getCommentType()));
		CommonUtils.setTextOrDefault(holder.contentView, comment.getContent(), "");
		ImageLoader.getInstance().displayImage(ImageOptions.buildImageUrl(comment.getAvatar(), headSize, headSize, 2), holder.headView, headOptions);
		// A new listener is created on each bind, so a recycled row opens the comment it now
		// shows. Since openDetail is fixed for the adapter, rows either all get a listener or none
		// do.
		if (openDetail) {
			convertView.setOnClickListener(new CommentClickListener(this, comment));
		}
		return convertView;
	}
}
