/*
 * Opens the discussion content screen for the tapped row of a DiscussionAdapter2, passing that
 * row's model and position.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.model.DiscussionModel;

class DiscussionItemClickListener implements View.OnClickListener {
    final DiscussionAdapter2 adapter;
    private final int position;

    DiscussionItemClickListener(DiscussionAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The item is read from the adapter's list at click time, so it reflects the list as it
        // stands then, not as it was when the row was bound.
        DiscussionModel messageItem = (DiscussionModel) adapter.items.get(position);
        ActivityLauncher.startDiscussionContent(adapter.context, messageItem, position);
    } //onClick
}
