/*
 * Caches a submit-order row's image and five text views between getView calls.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SubmitOrderHolder {
    ImageView imageView;
    TextView  nameView;
    TextView  priceView;
    TextView  buyNumView;
    TextView  specView;
    TextView  priceTitleView;
}
