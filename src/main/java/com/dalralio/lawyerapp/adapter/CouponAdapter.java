/*
 * Lists Coupon objects, one coupon_item row each, showing the amount across two text views and the
 * time. Recycled rows reuse a CouponViewHolder kept as the row's tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.Coupon;

import java.util.ArrayList;

/**
 * 优惠券适配器
 */
public class CouponAdapter extends BaseAdapter {

	private ArrayList items;
	Context context;

	public CouponAdapter(Context context, ArrayList items) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.coupon_item, null);
			
			holder = new CouponViewHolder(this);
			holder.bigMoneyView = (TextView) convertView.findViewById(R.id.big_money);
			holder.smallMoneyView = (TextView) convertView.findViewById(R.id.small_money);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} 
		else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		Coupon coupon = (Coupon) items.get(position);
		
		//取金额小数点前的部分放在大的 TextView 中
		String prices[] = new String(coupon.getAmount() + "").split("\\.");
		// The amount is turned into a string and split on a literal dot. If it prints as 12.5,
		// prices[0] is 12. If the string has no dot, prices[0] is the whole string.
		holder.bigMoneyView.setText("" + prices[0]);
		holder.smallMoneyView.setText("" + coupon.getAmount() + "");
		holder.timeView.setText(""+coupon.getTime());
		
		return convertView;
	}

}
