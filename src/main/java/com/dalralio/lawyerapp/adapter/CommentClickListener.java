/*
 * Click handler that opens the comment detail screen for the CommentInfo captured when the row was
 * bound, using the owning adapter's context.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.model.CommentInfo;

class CommentClickListener implements View.OnClickListener {
	final CommentAdapter adapter;
	private final CommentInfo comment;

	CommentClickListener(CommentAdapter adapter, CommentInfo comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	@Override
	public void onClick(View v) {
		ActivityLauncher.startCommentDetail(adapter.context, comment);
	}
}
