/*
 * Handles clicks on the order detail screen; only the back image reacts, calling the activity's
 * finishActivity.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;

class OrderDetailClickListener implements View.OnClickListener {

    final OrderDetail activity;

    OrderDetailClickListener(OrderDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.activity.iv_back.getId()) {
            this.activity.finishActivity();
        }
    }
}
