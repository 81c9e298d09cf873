/*
 * Holds the title, time, summary and unread-marker views of one message row, stored in the row's
 * tag by InfoListAdapter.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;
import android.widget.TextView;

class InfoListHolder {
	final InfoListAdapter adapter;
	TextView titleView;
	TextView timeView;
	TextView introView;
	View unreadView;

	InfoListHolder(InfoListAdapter adapter) {
		this.adapter = adapter;
	}
}
