/*
 * Caches the views of one entrust order row, including the offer button, for reuse when the row is
 * recycled.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.TextView;

class EntrustOrderHolder {
    TextView time;
    TextView orderNo;
    TextView content;
    TextView offerButton;
    final OrderListAdapter2 adapter;

    EntrustOrderHolder(OrderListAdapter2 adapter){
        this.adapter =  adapter;
    }
}
