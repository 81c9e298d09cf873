/*
 * Closes the cancel-confirmation dialog and then sends the order's cancel request through the
 * activity when the user confirms.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;

class CancelOrderClickListener implements View.OnClickListener {

    final OrderDetailWeiTuoFinishActivity activity;

    CancelOrderClickListener(OrderDetailWeiTuoFinishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.myDialog.dismiss();
        activity.cancleService();
    }

}
