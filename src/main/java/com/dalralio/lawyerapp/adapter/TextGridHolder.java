/*
 * Holds the title view of one TextGridAdapter cell for reuse.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class TextGridHolder {
	final TextGridAdapter adapter;
	TextView titleView;

	TextGridHolder(TextGridAdapter adapter) {
		this.adapter = adapter;
	}
}
