/*
 * Lists CaseInfo entries as rows of the submit_order_item layout, each with an image, a name, a
 * price and a number. The constructor reads the image size from dimension resources once. getView
 * recycles rows through a SubmitOrderHolder in the view tag and fills the text fields. It then
 * asks the shared ImageLoader to load the image url built from that size, showing a default
 * picture meanwhile.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.CaseInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubmitOrderAdapter extends BaseAdapter {

    /**
     * Raw list; every element must be a CaseInfo or the cast in getView throws.
     */
    private List        items;
    private Context     context;
    private DisplayImageOptions defaultImage;

    private int         imageWidth = 0;
    private int         imageHeight = 0;

    public SubmitOrderAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        defaultImage = ImageOptions.createOptions(R.drawable.shopping_pic_default);
        imageWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.goods_item_img_w);
        imageHeight = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.goods_item_img_h);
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
        SubmitOrderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.submit_order_item, null);
            holder = new SubmitOrderHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.buyNumView = (TextView) convertView.findViewById(R.id.tv_buy_num);
            holder.specView = (TextView) convertView.findViewById(R.id.tv_guige);
            holder.priceTitleView = (TextView) convertView.findViewById(R.id.tv_price_title);
            convertView.setTag(holder);
        } else {
            holder = (SubmitOrderHolder) convertView.getTag();
        }
        CaseInfo item = (CaseInfo) items.get(position);
        // The count decides the price display: 1 or 2 shows the price with an empty title. Any
        // other value, including 0, clears both views, so a recycled row keeps no old price.
        final int num = item.getCount();
        if (num == 1) {
            holder.priceTitleView.setText("");
            CommonUtils.setTextOrDefault(holder.priceView, item.getPrice() + "", "");
        } else if (num == 2) {
            holder.priceTitleView.setText("");
            CommonUtils.setTextOrDefault(holder.priceView, item.getPrice() + "", "");
        } else {
            holder.priceTitleView.setText("");
            holder.priceView.setText("");
        }

        // The number view is filled from getStatus, not from getCount.
        CommonUtils.setTextOrDefault(holder.buyNumView, item.getStatus() + "", "");
        // The name comes from the address when StringUtils.isEmpty reports it as not empty,
        // otherwise from the avatar url field.
        if (!StringUtils.isEmpty(item.getAddress())) {
            CommonUtils.setTextOrDefault(holder.nameView, item.getAddress(), "");
        } else {
            CommonUtils.setTextOrDefault(holder.nameView, item.getAvatarUrl(), "");
        }
        // The image path for the row is read from the city field.
        String residualUrl = item.getCity();

        // The request size comes from the goods_item_img_w and goods_item_img_h dimensions read in
        // the constructor.
        String url = ImageOptions.buildImageUrl(residualUrl, imageWidth, imageHeight,
                2);

        ImageLoader.getInstance().displayImage(url, holder.imageView, defaultImage);
        return convertView;
    }
}
