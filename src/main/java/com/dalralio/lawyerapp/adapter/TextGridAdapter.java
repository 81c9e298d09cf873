/*
 * Grid adapter that shows each list element as the text of a single TextView. Elements must be
 * CharSequence values, since getView casts them. Cells are reused through a TextGridHolder kept in
 * the view tag, and each bind logs the position and list size.
 */
package com.dalralio.lawyerapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.ArrayList;

@TargetApi(16)
public class TextGridAdapter extends BaseAdapter {
	Context context;
	private ArrayList items;

	public TextGridAdapter(Context context, ArrayList items) {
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
		TextGridHolder holder;
		View view;
		if (convertView == null) {
			view = View.inflate(this.context, R.layout.textview_grid_item, null);
			holder = new TextGridHolder(this);
			holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			view.setTag(holder);
		} else {
			holder = (TextGridHolder) convertView.getTag();
			view = convertView;
		}
		// Logs, for example, "3=10" for position 3 in a list of ten.
		CommonUtils.logDebug("=getView==", new StringBuilder(String.valueOf(position)).append("=").append(this.items.size())
				.toString());
		holder.titleView.setText((CharSequence) this.items.get(position));
		return view;
	}
}
