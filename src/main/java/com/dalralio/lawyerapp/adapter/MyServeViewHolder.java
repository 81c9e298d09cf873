package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MyServeViewHolder {
    final MyServeAdapter adapter;
    ImageView imageView;
    TextView titleView;
    TextView timeView;
    TextView detailView;


    MyServeViewHolder(MyServeAdapter adapter) {
        this.adapter = adapter;
    }
}
