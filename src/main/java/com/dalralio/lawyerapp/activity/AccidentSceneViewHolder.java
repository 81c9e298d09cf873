/*
 * Caches one grid cell's child views so a recycled cell needn't look them up again; the adapter
 * stores it as the cell's tag.
 */
package com.dalralio.lawyerapp.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AccidentSceneViewHolder {
	final AccidentSceneAdapter adapter;
	TextView tv_title;
	ImageView iv_bg;
	ImageView iv_image;
	ImageView iv_delete;
	RelativeLayout parent;
	
	AccidentSceneViewHolder(AccidentSceneAdapter adapter) {
		this.adapter = adapter;
	}
	
}
