/*
 * Closes MyDiscussionActivity with its slide-out animation when the top bar's left icon is
 * clicked; clicks from other views do nothing.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;

class MyDiscussionTopBarClickListener implements View.OnClickListener {
    final MyDiscussionActivity activity;
    MyDiscussionTopBarClickListener(MyDiscussionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The click is matched by comparing view ids.
        if (v.getId() == activity.top_view.getIv_left().getId()) {
            activity.finishActivity();
        }
    }
};
