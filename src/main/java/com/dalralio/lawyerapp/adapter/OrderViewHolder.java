/*
 * Caches the views of one order row, including the confirm layout and button, so OrderAdapter
 * looks them up only when a row is inflated.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder
 */
class OrderViewHolder {
    ImageView image;
    TextView nameView;
    TextView priceView;
    TextView buyNumView;
    TextView specView;
    TextView priceTitleView;
    TextView tipView;
    TextView timeView;
    TextView orderIdView;
    LinearLayout okLayout;
    LinearLayout timeLayout;

    TextView okButton;
}
