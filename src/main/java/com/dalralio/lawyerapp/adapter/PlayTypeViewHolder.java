/*
 * Caches a notice row's name text, icon and selection mark.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PlayTypeViewHolder {
	TextView name;
	ImageView icon;
	ImageView selectIcon;
}
