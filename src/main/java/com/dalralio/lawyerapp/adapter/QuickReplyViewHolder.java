/*
 * Caches a quick reply row's title and parent layout, and keeps a reference to its adapter.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class QuickReplyViewHolder {

    TextView title;
    LinearLayout parent;
    final QuickReplyAdapter adapter;

    QuickReplyViewHolder(QuickReplyAdapter adapter){
        this.adapter = adapter;
    }
}
