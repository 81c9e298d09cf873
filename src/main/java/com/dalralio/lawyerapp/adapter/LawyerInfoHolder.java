/*
 * Holds the four views of one LawyerInfoAdapter row for reuse.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class LawyerInfoHolder {
	TextView titleView;
	TextView subtitleView;
	TextView tagsView;
	ImageView headView;
}
