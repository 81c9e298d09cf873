/*
 * Caches the seven TextViews of an order_manager_item row, plus the owning adapter, for
 * OrderManagerAdapter's view recycling.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class OrderManagerHolder {

	TextView number;
	TextView time;
	TextView lawyer;
	TextView type;
	TextView state;
	TextView infoTitle;
	TextView rightText;
	final OrderManagerAdapter adapter;

	OrderManagerHolder(OrderManagerAdapter adapter) {
		this.adapter = adapter;
	}
}
