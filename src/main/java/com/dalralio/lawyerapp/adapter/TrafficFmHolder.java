/*
 * Caches a traffic row's image and title views for recycling.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class TrafficFmHolder {
	ImageView imageView;
	TextView titleView;
}
