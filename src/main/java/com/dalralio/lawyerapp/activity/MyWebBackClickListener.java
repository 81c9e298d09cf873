/*
 * Click handler for the top bar's left image; it closes the web activity by finishing it.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;

class MyWebBackClickListener implements View.OnClickListener {

    final MyWebActivity activity;

    MyWebBackClickListener(MyWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View pView) {
        activity.finish();
    }
}
