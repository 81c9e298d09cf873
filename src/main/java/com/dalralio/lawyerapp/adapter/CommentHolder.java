/*
 * Holds the five views of one comment row; CommentAdapter stores it in the row's tag so recycled
 * rows skip view lookups.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CommentHolder {
	final CommentAdapter adapter;
	ImageView headView;
	TextView nameView;
	TextView timeView;
	TextView typeView;
	TextView contentView;

	CommentHolder(CommentAdapter adapter) {
		this.adapter = adapter;
	}
}
