/*
 * Caches a row's image, title and description views for recycling.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class TrafficFmMoreHolder {
	ImageView imageView;
	TextView  titleView;
	TextView  descView;

}
