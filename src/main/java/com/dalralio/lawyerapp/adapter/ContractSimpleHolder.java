/*
 * Holds the three row TextViews that ContractSimpleAdapter.getView looks up once and reuses
 * through the view tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class ContractSimpleHolder {
	TextView contractName;
	TextView createUser;
	TextView time;
	final ContractSimpleAdapter adapter;

	ContractSimpleHolder(ContractSimpleAdapter adapter) {
		this.adapter = adapter;
	}
}
