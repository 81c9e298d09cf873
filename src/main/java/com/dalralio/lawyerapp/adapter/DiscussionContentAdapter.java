/*
 * Shows the replies to a discussion, one discussioncontent_item row per Reply with name, time,
 * message and rounded avatar. When there are no replies, it shows a single placeholder row
 * instead. A reply time may be a whole number of epoch seconds or an already formatted string.
 * getView tells them apart with parseLongOrNull and turns seconds into a yyyy-MM-dd HH:mm:ss
 * string before handing it to DateUtils.formatTime.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.Reply;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DiscussionContentAdapter extends BaseAdapter {

	private List items;
	private Context context;
	private DisplayImageOptions displayOptions;
	private int imageSize = 0;

	public DiscussionContentAdapter(Context context, List items) {
		this.context = context;
		this.items = items;

		this.imageSize = context.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
		this.displayOptions = ImageOptions.createRoundedOptions(imageSize / 2, R.drawable.discusslon_touxiang);
	}
	
	/**
	 * Returns the parsed value, or null when parsing throws. For example, "90" gives 90, while
	 * "abc", "1.5" or a null string give null.
	 */
	private Long parseLongOrNull(String number) {
		Long result = null;
		try {
			result = Long.valueOf(number);
		}
		catch(Exception e) {
			
		}
		return result;
	}

	@Override
	public int getCount() {
		// 没有数据时显示一个提示项
		return items.size() == 0 ? 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// With no replies, getCount reports 1 while items is empty, so item 0 must not be
		// requested in that state.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussionContentViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.discussioncontent_item, null);
			holder = new DiscussionContentViewHolder();
			
			holder.headImageView = (ImageView) convertView.findViewById(R.id.headimg);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.messageView = (TextView) convertView.findViewById(R.id.msgtv);
			
			convertView.setTag(holder);
		} 
		
		else {
			// A recycled view can arrive without a holder tag, because the placeholder TextView
			// returned for an empty list sets none. Such a view is replaced by a freshly inflated
			// row.
			holder = (DiscussionContentViewHolder) convertView.getTag();
			if(holder == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.discussioncontent_item, null);
				holder = new DiscussionContentViewHolder();
				
				holder.headImageView = (ImageView) convertView.findViewById(R.id.headimg);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.messageView = (TextView) convertView.findViewById(R.id.msgtv);
				
				convertView.setTag(holder);
			}
		}
		
		// For an empty list, a new TextView is built and returned on every call, ignoring
		// convertView and the holder prepared above.
		if (items.size() == 0) {
			TextView tv = new TextView(context);
			tv.setText("");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tv.setTextColor(context.getResources().getColor(R.color.law_black2));
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and a height that
			// wraps the text.
			tv.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
			// 15 dp of top and bottom padding is converted to pixels for the screen density.
			tv.setPadding(0, CommonUtils.dpToPx(context, 15.0F), 0, CommonUtils.dpToPx(context, 15.0F));
			tv.setGravity(Gravity.CENTER);
			return tv;
		} 
		else {
			Reply r = (Reply) items.get(position);
			
			holder.nameView.setText(r.getName());
			
			String msgTime = r.getTime();
			// null means the time is not a whole number and is passed to formatTime unchanged. For
			// a value such as 90, it is read as seconds and multiplied by 1000, giving 90000 ms
			// before formatting.
			Long ml = parseLongOrNull(msgTime);
			
			if (ml == null) {
				holder.timeView.setText(DateUtils.formatTime(DateUtils.now(), r.getTime()));
			} 
			else {
				// The string is formatted in the device's default time zone, which
				// SimpleDateFormat uses when none is set.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateStr = sdf.format(new Date(Long.valueOf(msgTime).longValue() * 1000L));
				holder.timeView.setText(DateUtils.formatTime(DateUtils.now(), dateStr));
			}
			
			holder.messageView.setText(CommonUtils.parseExpressions(context, r.getMessage()));
			
			// The avatar request is square, sized from discusion_userimg_wh to match the rounding
			// radius set in the constructor.
			String ajustedUrl = ImageOptions.buildImageUrl(r.getHeadImageUrl(), imageSize, imageSize, 2);
			ImageLoader.getInstance().displayImage(ajustedUrl, holder.headImageView, displayOptions);
		}
		return convertView;
	}
}
