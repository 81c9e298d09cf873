/*
 * Holds the title, image and parent layout of one ServeGridAdapter cell, so each cell's views are
 * looked up only once.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ServeGridHolder {
	final ServeGridAdapter adapter;
	TextView titleView;
	ImageView imageView;
	LinearLayout layout;

	ServeGridHolder(ServeGridAdapter adapter) {
		this.adapter = adapter;
	}
}
