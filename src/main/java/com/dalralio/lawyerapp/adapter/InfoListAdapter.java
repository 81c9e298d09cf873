/*
 * Binds InfoItem messages to rows inflated from info_list_item, keeping an InfoListHolder in each
 * row's tag so recycled rows are not looked up again. Each bind fills in the title, time and
 * summary, and shows or hides the unread marker from lookState. Rows are reused as-is, so every
 * field is set again on each bind.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.InfoItem;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.List;

/**
 * 消息中心列表: 标题、时间、摘要, 未读(lookState 为 "0")的消息带未读标记
 */
public class InfoListAdapter extends BaseAdapter {
	Context context;
	private List items;

	public InfoListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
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
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoListHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.info_list_item, null);
			holder = new InfoListHolder(this);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.introView = (TextView) convertView.findViewById(R.id.tv_intro);
			// Kept as a plain View because only its visibility is changed.
			holder.unreadView = convertView.findViewById(R.id.iv_unread);
			convertView.setTag(holder);
		} else {
			holder = (InfoListHolder) convertView.getTag();
		}

		InfoItem info = (InfoItem) items.get(position);
		CommonUtils.setTextOrDefault(holder.titleView, info.getTitle(), "");
		CommonUtils.setTextOrDefault(holder.timeView, info.getCreateTime(), "");
		CommonUtils.setTextOrDefault(holder.introView, info.getIntro(), "");
		// Both states are set on every bind because a recycled row keeps its earlier visibility.
		// Only the exact string "0" shows the marker, so "1", an empty string or null all hide it.
		holder.unreadView.setVisibility("0".equals(info.getLookState()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
