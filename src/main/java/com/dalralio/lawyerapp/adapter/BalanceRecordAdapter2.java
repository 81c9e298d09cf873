/*
 * Binds a list of recharge records to rows showing time, type and amount, and reuses recycled rows
 * through a holder stored in the view tag. The list reference is kept as passed, so callers change
 * that list and then call notifyDataSetChanged.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.RechargeRecord;

import java.util.ArrayList;

/**
 * 充值记录列表, 行与支出记录(BalanceRecordAdapter)相同: 时间、方式、金额
 */
public class BalanceRecordAdapter2 extends BaseAdapter {

	private ArrayList items;
	Context context;

	public BalanceRecordAdapter2(Context context, ArrayList items) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		BalanceRecordHolder2 holder = null;

		if (convertView == null) {
			// Inflated without a parent; the ListView lays it out.
			convertView = View.inflate(context, R.layout.balance_pay_item, null);
			holder = new BalanceRecordHolder2(this);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the view lookups are skipped.
			holder = (BalanceRecordHolder2) convertView.getTag();
		}

		// Every element must be a RechargeRecord, or this cast throws.
		RechargeRecord item = (RechargeRecord) items.get(position);

		holder.timeView.setText(item.getTime());
		holder.typeView.setText(item.getType());
		holder.moneyView.setText(item.getMoney());
		return convertView;
	}

}
