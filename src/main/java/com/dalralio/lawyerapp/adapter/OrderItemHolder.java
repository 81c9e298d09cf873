/*
 * Caches the eight views of an order_item row so OrderItemAdapter looks each one up only once per
 * inflated view.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class OrderItemHolder {
	TextView orderNumber;
	TextView title1;
	TextView text1;
	TextView title2;
	TextView text2;
	TextView state;
	TextView time;
	ImageView rightArrow;
}
