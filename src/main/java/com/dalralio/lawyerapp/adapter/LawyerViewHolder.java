/*
 * Caches one lawyer row's avatar, name, grade, company, usage and price views for reuse across
 * recycled rows.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LawyerViewHolder {
    ImageView avatar;
    TextView name;
    TextView grade;
    TextView company;
    TextView goodNumber;
    TextView price;
    final LawyerListAdapter adapter;
    LawyerViewHolder(LawyerListAdapter adapter){
        this.adapter = adapter;
    }
}
