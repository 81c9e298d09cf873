/*
 * Caches the views of one lawyer order row: time, info, money and the grab button.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LawyerOrderHolder {
    TextView time;
    TextView info;
    TextView money;
    ImageView grabImage;
    final OrderListAdapter2 adapter;
    LawyerOrderHolder(OrderListAdapter2 adapter){
        this.adapter = adapter;
    }
}
