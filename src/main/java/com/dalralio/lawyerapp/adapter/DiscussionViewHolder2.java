/*
 * Caches the views of one discussion row so DiscussionAdapter2 can rebind a recycled row without
 * looking them up again.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 讨论列表的View Holder
 */
class DiscussionViewHolder2 {
    LinearLayout topLayout;
    LinearLayout bodyLayout;
    TextView topItemTitle;
    TextView userName;
    TextView time;
    TextView description;
    TextView title;
    ImageView image;
    public TextView num1;
    public TextView num2;

}
