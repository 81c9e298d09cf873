/*
 * Forwards a confirm-button click to the adapter's callback, passing the getLawyerName value of
 * the order captured when the row was bound.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

import com.dalralio.lawyerapp.model.CaseInfo;

class OrderReceiveClickListener implements View.OnClickListener {

    final OrderAdapter adapter;
    private final CaseInfo order;

    OrderReceiveClickListener(OrderAdapter adapter, CaseInfo order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        adapter.callback.shou_ok(order.getLawyerName());
    }
}
