package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CounselViewHolder {
	
	final CounselAdapter adapter;
	TextView titleView;
	ImageView imageView;
	LinearLayout container;
	
	CounselViewHolder(CounselAdapter adapter) {
		this.adapter = adapter;
	}
}
