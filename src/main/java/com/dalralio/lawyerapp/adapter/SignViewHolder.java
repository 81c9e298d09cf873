/*
 * Caches the image, check, delete and root views of one sign row, with a reference to its adapter.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class SignViewHolder {
    ImageView signIcon;
    ImageView checkIcon;
    ImageView deleteIcon;
    RelativeLayout rootLayout;

    final SignAdapter adapter;

    SignViewHolder(SignAdapter adapter) {
        this.adapter = adapter;
    }
}
