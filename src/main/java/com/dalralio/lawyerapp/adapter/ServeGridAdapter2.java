/*
 * Feeds a grid of service cells built from parallel title and icon lists, with one cell per icon.
 * Each cell's views are cached in a ServeGridHolder2 kept as the tag. Positions 7 and 8 are
 * blanked, and every other cell shows its title and icon.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;

import java.util.ArrayList;

/**
 * 首页律师服务Adapter
 */
public class ServeGridAdapter2 extends BaseAdapter {

    Context context;
    /**
     * icons sets the cell count, so titles must be at least as long, or titles.get throws for a
     * position past its end.
     */
    private ArrayList<Integer> icons = new ArrayList<Integer>();
    private ArrayList<String> titles = new ArrayList<String>();


    public ServeGridAdapter2(Context context, ArrayList<String> titles, ArrayList<Integer> icons) {
        super();
        this.titles = titles;
        this.icons = icons;
        this.context = context;
    }

    @Override
    public int getCount() {
        return icons.size();
    }


    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServeGridHolder2 holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.serve_grid_item, null);
            holder = new ServeGridHolder2(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ServeGridHolder2) convertView.getTag();
        }

        // 第8、9格留空
        boolean flag = position == 8 || position == 7;
        if(flag){
            // INVISIBLE, unlike GONE, keeps the cell's space in the grid.
            holder.titleView.setVisibility(View.INVISIBLE);
            holder.imageView.setVisibility(View.INVISIBLE);

        }else {
            // Visibility is reset here because a recycled cell may come from a blanked position.
            holder.titleView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.titleView.setText(titles.get(position));
            holder.imageView.setBackgroundResource(icons.get(position));
        }
        return convertView;
    }
}
