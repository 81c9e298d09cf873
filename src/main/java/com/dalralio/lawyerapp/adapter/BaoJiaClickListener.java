/*
 * Sends a click on an entrust order's offer button to the adapter's callback with the row position
 * captured at bind time; it does nothing when no callback is set.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

class BaoJiaClickListener implements View.OnClickListener {
    private final int postion;
    final OrderListAdapter2 adapter;
    BaoJiaClickListener(OrderListAdapter2 adapter,int postion) {
        this.adapter = adapter;
        this.postion = postion;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.toBaoJiaClick(postion);
        }
    }
}
