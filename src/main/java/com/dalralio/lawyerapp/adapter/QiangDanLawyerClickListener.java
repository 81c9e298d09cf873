/*
 * Passes a lawyer order's name to the adapter's callback when its grab button is pressed. The
 * order is read from the adapter's list at click time using the position captured at bind. It does
 * nothing when no callback is set.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

import com.dalralio.lawyerapp.model.Order;

class QiangDanLawyerClickListener implements View.OnClickListener {
    private final int postion;
    final OrderListAdapter2 adapter;

    QiangDanLawyerClickListener(OrderListAdapter2 adapter,int postion) {
        this.adapter = adapter;
        this.postion = postion;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.qiangDangClick(((Order) adapter.items.get(postion))
                    .getOrderName());
        }
    }
}
