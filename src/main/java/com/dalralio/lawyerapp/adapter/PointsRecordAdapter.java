/*
 * Lists AmountRecord entries as rows showing a name, a time and a signed amount. getView inflates
 * a row with a PointsViewHolder only when none is recycled. It then sets all three texts again and
 * picks the amount color from its sign.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.AmountRecord;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.List;

public class PointsRecordAdapter extends BaseAdapter {
	private Context context;
	private List items;

	public PointsRecordAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PointsViewHolder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.jifen_item, null);
			holder = new PointsViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.scoreView = (TextView) view.findViewById(R.id.tv_jifen);
			holder.timeView = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (PointsViewHolder) convertView.getTag();
		}
		AmountRecord record = (AmountRecord) this.items.get(position);
		CommonUtils.setTextOrDefault(holder.nameView, record.getName(), "");
		// Prefixing with "" turns the time into a string whatever its type, so a null time becomes
		// the text "null".
		CommonUtils.setTextOrDefault(holder.timeView, "" + record.getTime(), "");
		// negative amounts are shown in red, the rest in green
		if (record.getAmount().startsWith("-")) {
			// The color is set on both branches because a recycled row keeps the color of the last
			// record it showed. For example, "-20" is red, while "+5" or "0" is green.
			holder.scoreView.setTextColor(this.context.getResources().getColor(R.color.red_bg));
			holder.scoreView.setText(new StringBuilder(String.valueOf(record.getAmount())).append("").toString());
		} else {
			holder.scoreView.setTextColor(this.context.getResources().getColor(R.color.green1));
			holder.scoreView.setText(new StringBuilder(String.valueOf(record.getAmount())).append("").toString());
		}
		return view;
	}
}
