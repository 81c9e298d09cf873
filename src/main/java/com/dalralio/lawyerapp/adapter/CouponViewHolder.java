/*
 * Caches the two amount views and the time view of one coupon_item row for CouponAdapter.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class CouponViewHolder {
	
	final CouponAdapter adapter;
	TextView bigMoneyView;
	TextView smallMoneyView;
	TextView timeView;
	
	CouponViewHolder(CouponAdapter adapter) {
		this.adapter = adapter;
	}
}
