/*
 * Clears the unread flag of a tapped post and redraws the list; no other action is taken on a tap.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralio.lawyerapp.model.DiscussionModel;

class MyDisCommendItemClickListener implements AdapterView.OnItemClickListener {
    final MyDisCommendFragment fragment;
    MyDisCommendItemClickListener(MyDisCommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into dataList, and any id not below the list size is
        // ignored, so with 20 posts an id of 20 does nothing.
        if ((int) id < fragment.dataList.size()) {
            DiscussionModel disModel = (DiscussionModel) fragment.dataList.get((int) id);
            // The list is redrawn only when the flag actually changes from unread to read.
            if (disModel.isUnread()) {
                disModel.setUnread(false);
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
