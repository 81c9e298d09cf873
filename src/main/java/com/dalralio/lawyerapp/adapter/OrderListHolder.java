package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

/**
 * Holder for OrderListAdapter: the first group binds an order row, the second a contract row.
 */
class OrderListHolder {
	final OrderListAdapter adapter;
	TextView infoTitle;
	TextView number;
	TextView time;
	TextView lawyer;
	TextView type;
	TextView state;
	TextView rightText;

	TextView contractName;
	TextView createUser;
	TextView contractState;
	TextView contractTime;

	OrderListHolder(OrderListAdapter adapter) {
		this.adapter = adapter;
	}
}
