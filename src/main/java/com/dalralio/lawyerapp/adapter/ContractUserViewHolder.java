/*
 * Caches the child views of one contract_user_item2 row so ContractUserAdapter.getView can rebind
 * a recycled row without looking the views up again.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ContractUserViewHolder {
	
	final ContractUserAdapter adapter;
	ImageView avatarView;
	ImageView flagView;
	TextView nameView;
	TextView stateView;
	TextView timeView;
	
	ContractUserViewHolder(ContractUserAdapter adapter) {
		this.adapter = adapter;
	}

}
