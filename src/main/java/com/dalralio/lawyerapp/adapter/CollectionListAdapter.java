/*
 * Binds a list of DiscussionModel objects to rows inflated from discusion_list_item2. getView
 * inflates a row only when there is no recycled view to reuse, and keeps its DiscussionViewHolder2
 * in the view tag. Each row hides its top section and fills in the reply and view counts, title,
 * time, user name and content, then loads the avatar through the shared ImageLoader. The avatar
 * size and display options are set once in the constructor and shared by every row.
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

/**
 * 我收藏的讨论; 行与讨论列表相同, 点击由列表的 OnItemClickListener 处理
 */
public class CollectionListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Raw list whose elements getView casts to DiscussionModel; any other element type throws
	 * ClassCastException when its row is drawn.
	 */
	List items;
	// 行右侧滑出区的宽度; 本列表没有滑出区, 不使用
	private int rightWidth;
	/**
	 * Avatar side length in pixels, read from discusion_userimg_wh; used both for the rounding
	 * argument and for the requested image size.
	 */
	private int imageWidth = 0;
	private DisplayImageOptions displayOptions;

	public CollectionListAdapter(Context context, List items, int rightWidth) {
		this.context = context;
		this.items = items;
		this.rightWidth = rightWidth;
		this.imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		// Passes half the avatar side with the default drawable, e.g. a 96 px side passes 48; the
		// options object is built once and reused for every row.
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
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionViewHolder2 holder;
		if (convertView == null) {
			// Inflating with a null parent means inflate does not apply the layout params declared
			// on the XML root.
			convertView = LayoutInflater.from(context).inflate(R.layout.discusion_list_item2, null);
			holder = new DiscussionViewHolder2();
			holder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.body_layout);
			holder.topLayout = (LinearLayout) convertView.findViewById(R.id.top_layout);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.num1 = (TextView) convertView.findViewById(R.id.tv_num1);
			holder.num2 = (TextView) convertView.findViewById(R.id.tv_num2);
			// Keeping the holder in the tag lets a recycled row skip the findViewById calls above.
			convertView.setTag(holder);
		} else {
			holder = (DiscussionViewHolder2) convertView.getTag();
		}
		// This is set on every bind, not only when the row is created, because a recycled row
		// keeps whatever visibility it had before; this list never shows the top section.
		holder.topLayout.setVisibility(View.GONE);

		// The cast fails with ClassCastException if the list holds anything but DiscussionModel.
		DiscussionModel discussion = (DiscussionModel) items.get(position);

		CommonUtils.setTextOrDefault(holder.num1, discussion.getReplyCount(), "");
		CommonUtils.setTextOrDefault(holder.num2, discussion.getViewCount(), "");
		CommonUtils.setTextOrDefault(holder.title, discussion.getTitle(), "");
		// The time is formatted against DateUtils.currentTime() at bind time, so the same item can
		// show different text each time it is redrawn.
		holder.time.setText(DateUtils.formatTime(DateUtils.currentTime(), discussion.getTime()));
		CommonUtils.setTextOrDefault(holder.userName, discussion.getUserName(), "");
		holder.description.setText(CommonUtils.parseExpressions(context, discussion.getContent()));

		// Requests the avatar at its on-screen size in both dimensions.
		String url = ImageOptions.buildImageUrl(discussion.getHeadImageUrl(), imageWidth, imageWidth, 2);
		ImageLoader.getInstance().displayImage(url, holder.image, displayOptions);

		return convertView;
	}
}
