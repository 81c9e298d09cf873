/*
 * Lists Contact2 winners as single-text rows of the winning_item layout. getView masks each phone
 * number and joins it to the name as name(masked). It escapes that text and shows it as colored
 * HTML between two black text spans.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.Contact2;

import java.util.ArrayList;

public class WinningAdapter extends BaseAdapter {
	private ArrayList items;
	private Context context;

	public WinningAdapter(Context context, ArrayList items) {
		this.items = items;
		this.context = context;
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
	public View getView(int position, View view, ViewGroup arg2) {
		WinningHolder holder = null;
		if (view == null) {
			view = View.inflate(context, R.layout.winning_item, null);
			holder=new WinningHolder(this);
			holder.detailView = (TextView) view.findViewById(R.id.tv_detail);
			view.setTag(holder);
		} else {
			holder = (WinningHolder) view.getTag();
		}
		Contact2 item = (Contact2) items.get(position);
		String phone=item.getPhone();
		// The phone needs at least three characters for the head slice and at least four for the
		// tail; shorter values make substring throw. Example: 12345678901 becomes 123******8901.
		int count=phone.length();
		// Keep the first three and last four digits, mask the rest
		StringBuilder sb=new StringBuilder();
		sb.append(phone.substring(0,3));
		sb.append("******");
		sb.append(phone.substring(count-4,count));
		StringBuilder sbf=new StringBuilder();
		sbf.append(item.getName());
		sbf.append("(");
		sbf.append(sb.toString());
		sbf.append(")");

		// htmlEncode keeps markup characters in the name from being read as HTML.
		holder.detailView.setText(Html.fromHtml("<font color='black'>恭喜用户</font><font color='#697DD6'>" + TextUtils.htmlEncode(sbf.toString()) + "</font><font color='black'>被抽中幸运大奖</font>"));
		return view;
	}

}
