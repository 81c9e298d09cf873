/*
 * Backs a discussion list in which each row is built from a DiscussionModel taken from the shared
 * items list. A row shows reply and view counts, title, relative time, user name, parsed content
 * and a rounded avatar. getView inflates a row once, caches its views in a DiscussionViewHolder2
 * stored as the view tag, and rebinds those cached views on every recycle. Clicks on the row body
 * go to a DiscussionItemClickListener, which reads context and items straight from this adapter,
 * so both fields stay package-visible.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DateUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 讨论列表的Adapter
 */
public class DiscussionAdapter2 extends BaseAdapter {
    Context context;
    /**
     * Raw list whose elements must be DiscussionModel instances, since getView and the click
     * listener both cast to that type.
     */
    List items;
    private int padding = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    //==图像加载操作符===================
    private DisplayImageOptions options;//图像加载操作符

    public DiscussionAdapter2(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
        // Width and height read the same dimension, so the avatar is square; both values feed the
        // image URL size request in getView.
        imageWidth = context.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
        imageHeight = context.getResources().getDimensionPixelOffset(R.dimen.discusion_userimg_wh);
        // The corner radius is half the width, which makes the avatar round; for example, a 96 px
        // image gets a 48 px radius.
        options = ImageOptions.createRoundedOptions(imageWidth / 2, R.drawable.discusslon_touxiang);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the list element, so callers wanting the model
        // must read items directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscussionViewHolder2 holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.discusion_list_item2, null);
            holder = new DiscussionViewHolder2();
            holder.bodyLayout = (LinearLayout) convertView.findViewById(R.id.body_layout);
            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.top_layout);
            holder.topItemTitle = (TextView) convertView.findViewById(R.id.tv_top_item_title);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.num1 = (TextView) convertView.findViewById(R.id.tv_num1);
            holder.num2 = (TextView) convertView.findViewById(R.id.tv_num2);
            // The holder is kept as the tag so a recycled row skips all the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (DiscussionViewHolder2) convertView.getTag();
        }
        // Hidden on every bind, for new and recycled rows alike, so the top header never shows in
        // this list.
        holder.topLayout.setVisibility(View.GONE);

        DiscussionModel messageItem = (DiscussionModel) items.get(position);

        //====回复数、查看数==============
        CommonUtils.setTextOrDefault(holder.num1, messageItem.getReplyCount() + "", "");
        // The view count is passed as the model returns it, while the reply count above is made a
        // string by concatenation.
        CommonUtils.setTextOrDefault(holder.num2, messageItem.getViewCount(), "");
        //======设置文字===============
        CommonUtils.setTextOrDefault(holder.title, messageItem.getTitle(), "");        //标题
        // Time is shown relative to the current time, computed by DateUtils.formatTime.
        holder.time.setText(DateUtils.formatTime(DateUtils.currentTime(), messageItem.getTime()));    //时间戳
        CommonUtils.setTextOrDefault(holder.userName, messageItem.getUserName(), ""); //用户名
        // Content bypasses setTextOrDefault; its text is whatever CommonUtils.parseExpressions
        // returns for the context and raw content.
        holder.description.setText(CommonUtils.parseExpressions(context, messageItem.getContent())); //内容

        //=设置图像===============================
        String url = ImageOptions.buildImageUrl(messageItem.getHeadImageUrl(), imageHeight, imageWidth, 2);
        // The image is requested at the size read in the constructor and shown with the round
        // options and their placeholder.
        ImageLoader.getInstance().displayImage(url, holder.image, options);

        //======监听条目点击事件===============
        holder.bodyLayout.setOnClickListener(new DiscussionItemClickListener(this, position));

        return convertView;
    }
}
