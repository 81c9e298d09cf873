/*
 * Fills a list of quick reply rows, each showing one Tag's name, and reuses row views through a
 * QuickReplyViewHolder kept in the view tag. Each element of the list must be a Tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.Tag;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.List;

public class QuickReplyAdapter extends BaseAdapter {
    private List items;
    Context context;

    public QuickReplyAdapter(Context context,List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuickReplyViewHolder holder = null;
        // Inflates and caches views only for a new row; a recycled row's tag must already hold a
        // QuickReplyViewHolder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.quick_reply_item, null);
            holder = new QuickReplyViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
            convertView.setTag(holder);
        } else {
            holder = (QuickReplyViewHolder) convertView.getTag();
        }
        // Logs each bound position, so scrolling produces one log line per row shown.
        CommonUtils.logDebug("QuickReplyAdapter",""+position);
        Tag item = (Tag) items.get(position);
        // Only the title is bound per row; the cached parent layout is not changed here.
        holder.title.setText(item.getName());

        return convertView;
    }
}
