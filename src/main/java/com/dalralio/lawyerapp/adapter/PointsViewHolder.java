/*
 * Holds the name, amount and time views of one PointsRecordAdapter row.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class PointsViewHolder {
	TextView nameView;
	TextView scoreView;
	TextView timeView;
}
