/*
 * Fills a list of lawyer rows from LawyerInfo entries, reusing each row's views through a
 * LawyerViewHolder kept in the view tag. Each bind shows the lawyer's name, grade, company, usage
 * count with rating text, and price. It also loads the avatar as a rounded image through Universal
 * Image Loader. The avatar size is read once from a dimension resource and used for both the
 * rounding and the requested image size.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.ArrayList;

public class LawyerListAdapter extends BaseAdapter {
    private ArrayList items;
    private DisplayImageOptions options;
    /**
     * Avatar side length in pixels, used for both the requested image size and the corner radius.
     */
    private int headSize = 0;
    Context context;
    public LawyerListAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        headSize = this.context.getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh);
        // A radius of half the side rounds the square avatar into a circle; with headSize 100 the
        // radius is 50. The header drawable serves as the placeholder.
        options = ImageOptions.createRoundedOptions(headSize/2,R.drawable.header);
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
        LawyerViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle; otherwise the holder stored
        // in the tag is reused, so the tag must always hold a LawyerViewHolder.
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.serve_templet1_item, null);
            holder = new LawyerViewHolder(this);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.grade = (TextView) convertView.findViewById(R.id.tv_grade);
            holder.company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.goodNumber = (TextView) convertView.findViewById(R.id.tv_good_number);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (LawyerViewHolder) convertView.getTag();
        }
        LawyerInfo item = (LawyerInfo) items.get(position);
        // Empty strings serve as the default text for name and company.
        CommonUtils.setTextOrDefault(holder.name, item.getName(), "");

        // Prefixing an empty string turns the numeric grade into text, so setText does not treat
        // it as a resource id.
        holder.grade.setText(""+item.getGrade());

        CommonUtils.setTextOrDefault(holder.company, item.getCompany(), "");

        // An empty rating selects "N people used, no reviews yet"; otherwise the text reads "N
        // people used, positive rating is R", with N the usage count and R the rating string.
        if(item.getGoodRate().equals("")){
            holder.goodNumber.setText(""+item.getGoodNumber()+"人使用，暂无评价");
        }else{
            holder.goodNumber.setText("" +item.getGoodNumber()+ "人使用，好评率为" + item.getGoodRate());
        }

        // Appending an empty string turns the price into text so it is not read as a resource id.
        holder.price.setText(item.getPrice()+"");

        // Requests the avatar at the same square size it is drawn at, so the loader fetches no
        // larger image than needed.
        String imageUrl = ImageOptions.buildImageUrl(item.getAvatar(), headSize, headSize, 2);
        ImageLoader.getInstance().displayImage(imageUrl, holder.avatar,options);
        return convertView;
    }



}
