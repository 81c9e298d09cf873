/*
 * Lists CaseDocument entries from a raw list. Each row shows a title, a time, a rounded head image
 * and, depending on the document's form type and role, a detail label. Rows are inflated once and
 * their views cached in a MyServeViewHolder kept as the view tag. Every bind then resets the text,
 * the label's visibility and the image.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.CaseDocument;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyServeAdapter extends BaseAdapter {
    /**
     * Each element must be a CaseDocument, because getView casts to that type.
     */
    private ArrayList serves;
    private int headSize = 0;
    private Context context;
    //==图像加载操作符===================
    private DisplayImageOptions options;//图像加载操作符
    public MyServeAdapter(Context context,ArrayList serves) {
        super();
        this.serves = serves;
        this.context=context;
        // This one square size serves both as the basis of the corner radius and as the width and
        // height of the image URL request.
        headSize = context.getResources().getDimensionPixelOffset(R.dimen.server_msg_head_wh);
        // A radius of half the size makes the head image round.
        options = ImageOptions.createRoundedOptions(headSize / 2, R.drawable.header);//圆角图像加载器
    }

    @Override
    public int getCount() {
        return serves.size();
    }

    @Override
    public Object getItem(int position) {
        return serves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyServeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_serve_item, null);
            holder = new MyServeViewHolder(this);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
            convertView.setTag(holder);
        } else {
            holder = (MyServeViewHolder) convertView.getTag();
        }
        CaseDocument document = (CaseDocument)serves.get(position);
        // Title and time are set directly with setText, so a null value shows as empty text.
        holder.titleView.setText(document.getTitle());
        holder.timeView.setText(document.getTime());

        /**
         * 是否显示“查看详情”
         */
        switch (document.getFormType()) {
            // Every case sets the visibility explicitly, so a recycled row never keeps the
            // previous document's setting.
            case 1:
                holder.detailView.setVisibility(View.GONE);
                break;
            case 2:
                holder.detailView.setVisibility(View.VISIBLE);
                break;
            case 3:
                // For form types 3 and 5 the label shows only when role is 2; for form type 6 it
                // shows only when role is 1.
                if (document.getRole() == 2) {
                    holder.detailView.setVisibility(View.VISIBLE);
                } else {
                    holder.detailView.setVisibility(View.GONE);
                }
                break;
            case 4:
                holder.detailView.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (document.getRole() == 2) {
                    holder.detailView.setVisibility(View.VISIBLE);
                } else {
                    holder.detailView.setVisibility(View.GONE);
                }
                break;
            case 6:
                if (document.getRole() == 1) {
                    holder.detailView.setVisibility(View.VISIBLE);
                } else {
                    holder.detailView.setVisibility(View.GONE);
                }
                break;
            // Any form type outside 1 to 6, such as 0 or 7, hides the label.
            default:
                holder.detailView.setVisibility(View.GONE);
                break;
        }


        //=设置图像------------------------------------------
        String headImgUrl = ImageOptions.buildImageUrl(document.getHeadImageUrl(), headSize, headSize, 2);
        // The URL uses headSize for both width and height, matching the square view.
        ImageLoader.getInstance().displayImage(headImgUrl, holder.imageView, options);
        return convertView;
    }
}
