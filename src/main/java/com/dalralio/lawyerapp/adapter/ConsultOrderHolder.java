/*
 * Caches the views of one consultation order row so a recycled row can be bound again without new
 * findViewById lookups.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ConsultOrderHolder {
    TextView time;
    TextView info;
    TextView money;
    ImageView grabImage;
    final OrderListAdapter2 adapter;
    ConsultOrderHolder(OrderListAdapter2 adapter){
        this.adapter = adapter;
    }
}
