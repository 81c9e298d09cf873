/*
 * Opens the content screen for an ordinary discussion post, finding the post in the adapter's list
 * by the index stored in the tapped view's tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.model.DiscussionModel;

/**
 * 处理某一项被点击的事件
 */
class ItemClickListener implements OnClickListener {
	final DiscussionAdapter adapter;
	private final int position;

	ItemClickListener(DiscussionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The tag must be the Integer DiscussionAdapter set on bodyLayout; a missing tag makes the
		// unboxing throw.
		int index = (Integer) v.getTag();
		DiscussionModel dm = (DiscussionModel)adapter.items.get(index);
		// The position passed on is the one captured when the listener was created during that
		// bind.
		ActivityLauncher.startDiscussionContent(adapter.context, dm, position);
	}

}
