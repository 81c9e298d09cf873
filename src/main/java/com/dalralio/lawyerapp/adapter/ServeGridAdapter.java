/*
 * Grid adapter for FilterItem entries that shows each item's subtitle and either a check-mark
 * image or the item's own image. Cells are inflated once and reused through a ServeGridHolder kept
 * in the view tag. The holder for the current call is also kept in a field.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.FilterItem;

import java.util.ArrayList;

public class ServeGridAdapter extends BaseAdapter {
	private ArrayList items = new ArrayList();
	private ServeGridHolder holder = null;
	private Context context;

	public ServeGridAdapter(Context context, ArrayList items) {
		this.items = items;
		this.context = context;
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
		View view;
		if (convertView == null) {
			view = View.inflate(this.context, R.layout.serve_grid_item, null);
			this.holder = new ServeGridHolder(this);
			this.holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			this.holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
			this.holder.layout = (LinearLayout) view.findViewById(R.id.parent);
			view.setTag(this.holder);
		} else {
			view = convertView;
			this.holder = (ServeGridHolder) convertView.getTag();
		}
		FilterItem item = (FilterItem) this.items.get(position);
		// Title and image are both set on every call, so a recycled cell never keeps a previous
		// item's state.
		this.holder.titleView.setText(item.getSubtitle());
		// a selected item shows the check mark instead of its own icon
		if (item.isSelected()) {
			this.holder.imageView.setImageResource(R.drawable.lushi_ixon_dui);
		} else {
			// The item's count value is used here as the drawable resource id.
			this.holder.imageView.setImageResource(item.getCount());
		}
		return view;
	}
}
