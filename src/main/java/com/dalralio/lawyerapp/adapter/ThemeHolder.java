/*
 * Caches a theme row's layout, counter, title and image views, plus a reference to the adapter
 * that created it.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ThemeHolder {

	final ThemeAdapter ad;
	RelativeLayout layoutView;
	TextView numberThemeView;
	TextView numberPeopleView;
	TextView titleView;
	ImageView imageView;

	ThemeHolder(ThemeAdapter ad) {
		this.ad = ad;
	}
}
