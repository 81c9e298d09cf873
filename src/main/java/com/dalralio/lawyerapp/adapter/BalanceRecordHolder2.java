/*
 * Caches one recharge row's three text views so getView can skip lookups on reused rows.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class BalanceRecordHolder2 {
	final BalanceRecordAdapter2 ad;
	TextView timeView;
	TextView typeView;
	TextView moneyView;

	BalanceRecordHolder2(BalanceRecordAdapter2 ad) {
		this.ad = ad;
	}
}
