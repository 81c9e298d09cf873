/*
 * Holds the views of one discussion row, covering both the pinned top layout and the ordinary body
 * layout, so DiscussionAdapter can toggle and rebind them on recycled rows.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DiscussionViewHolder {
	LinearLayout bodyLayout;
	TextView timeView;
	LinearLayout topLayout;
	TextView topTitleView;
	/**
	 * DiscussionAdapter writes the comment count into num1View and the view count into num2View.
	 */
	public TextView num1View;
	public TextView num2View;
    TextView usernameView;
    TextView titleView;
    TextView descriptionView;
    ImageView imageView;
    ImageView essenceIcon;
    ImageView essenceTopIcon;
}
