/*
 * Caches the avatar, name, time and message views of one reply row for DiscussionContentAdapter.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 讨论区内容的 ViewHolder
 * 
 */
class DiscussionContentViewHolder {
	
	ImageView headImageView;
	TextView nameView;
	TextView timeView;
	TextView messageView;

}
