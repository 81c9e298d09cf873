/*
 * Row view cache for OrderContractAdapter: name, creator, state and time TextViews, plus a
 * reference to the owning adapter.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class OrderContractHolder {
	TextView contractName;
	TextView createUser;
	TextView state;
	TextView time;

	final OrderContractAdapter adapter;
	OrderContractHolder(OrderContractAdapter adapter){
		this.adapter=adapter;
	}
}
