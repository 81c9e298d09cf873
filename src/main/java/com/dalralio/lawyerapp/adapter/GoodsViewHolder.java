/*
 * Caches one goods row's views, including the buy button and buy area, so a recycled row skips
 * repeated lookups.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class GoodsViewHolder {
    TextView name;
    TextView price;
    TextView buy;
    ImageView image;
    LinearLayout buyLayout;
}
