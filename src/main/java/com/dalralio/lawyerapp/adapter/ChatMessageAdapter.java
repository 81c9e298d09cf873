/*
 * Binds chat messages to rows that hold both a left and a right bubble, showing one and hiding the
 * other according to isMine. Each row gets the time, the sender's name and a rounded avatar, then
 * either the image or the text with expressions parsed. Sizes and image options are computed once
 * in the constructor and shared by all rows. Rows are recycled through a holder stored in the view
 * tag.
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
import com.dalralio.lawyerapp.model.ChatMessage;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

/**
 * 聊天室消息列表: isMine() 的消息显示在右侧, 其余在左侧; 图片消息显示图片, 文字消息显示文字(含表情)
 */
public class ChatMessageAdapter extends BaseAdapter {
	Context context;
	private List items;
	private int headSize;
	private int imageSize;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions imageOptions;

	public ChatMessageAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		this.headSize = context.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		this.imageSize = context.getResources().getDimensionPixelOffset(R.dimen.discusion_img_wh2);
		// The corner radius is half the avatar size, which makes the avatar round.
		this.headOptions = ImageOptions.createRoundedOptions(headSize / 2, R.drawable.discusslon_touxiang);
		// Chat images are cached in memory and on disk, with no placeholder set.
		this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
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
		ChatMessageHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.chat_message_item, null);
			holder = new ChatMessageHolder(this);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
			holder.leftHead = (ImageView) convertView.findViewById(R.id.iv_left_head);
			holder.leftName = (TextView) convertView.findViewById(R.id.tv_left_name);
			holder.leftContent = (TextView) convertView.findViewById(R.id.tv_left_content);
			holder.leftImage = (ImageView) convertView.findViewById(R.id.iv_left_img);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
			holder.rightHead = (ImageView) convertView.findViewById(R.id.iv_right_head);
			holder.rightName = (TextView) convertView.findViewById(R.id.tv_right_name);
			holder.rightContent = (TextView) convertView.findViewById(R.id.tv_right_content);
			holder.rightImage = (ImageView) convertView.findViewById(R.id.iv_right_img);
			convertView.setTag(holder);
		} else {
			holder = (ChatMessageHolder) convertView.getTag();
		}

		ChatMessage message = (ChatMessage) items.get(position);
		// A missing time shows as empty text.
		CommonUtils.setTextOrDefault(holder.timeView, message.getCreateTime(), "");

		ImageView head, image;
		TextView name, content;
		// Both sides are set every time because a recycled row may last have shown a message from
		// the other side.
		if (message.isMine()) {
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			head = holder.rightHead;
			name = holder.rightName;
			content = holder.rightContent;
			image = holder.rightImage;
		} else {
			holder.rightLayout.setVisibility(View.GONE);
			holder.leftLayout.setVisibility(View.VISIBLE);
			head = holder.leftHead;
			name = holder.leftName;
			content = holder.leftContent;
			image = holder.leftImage;
		}

		CommonUtils.setTextOrDefault(name, message.getUsername(), "");
		// The avatar is requested at its own pixel size on either side.
		ImageLoader.getInstance().displayImage(ImageOptions.buildImageUrl(message.getAvatar(), headSize, headSize, 2), head, headOptions);
		// Image and text are exclusive; the unused view is hidden because a recycled row may have
		// shown the other kind.
		if (message.hasImage()) {
			content.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(ImageOptions.buildImageUrl(message.getImageUrl(), imageSize, imageSize, 0), image, imageOptions);
		} else {
			image.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			// parseExpressions turns the raw message text into displayable text with expressions.
			content.setText(CommonUtils.parseExpressions(context, message.getContent()));
		}
		return convertView;
	}
}
