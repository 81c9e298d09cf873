/*
 * Fills a list of goods rows from GoodsItem entries, showing the name, price and image, with row
 * views reused through a GoodsViewHolder. The image is loaded through Universal Image Loader at a
 * size read once from dimension resources. Both the buy area and the buy text get listeners that
 * open the same goods detail screen for the row's item.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.GoodsItem;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.List;

public class ShopGoodsAdapter extends BaseAdapter {
    private List items;
    /**
     * Package-visible so the click listeners can start the detail screen with it.
     */
    Context context;
    private DisplayImageOptions options;
    private int imageWidth = 0;
    private int imageHeight = 0;

    public ShopGoodsAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        options = ImageOptions.createOptions(R.drawable.shopping_pic_default);
        // Width and height are read once in pixels and reused for every image request.
        imageWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.goods_item_img_w);
        imageHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.goods_item_img_h);
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setItems(List items) {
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
        GoodsViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_online_tuijian_item, null);
            holder = new GoodsViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.buy = (TextView) convertView.findViewById(R.id.tv_buy);
            holder.buyLayout = (LinearLayout) convertView.findViewById(R.id.ll_buy);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        GoodsItem item = (GoodsItem) items.get(position);
        CommonUtils.setTextOrDefault(holder.name, item.getName(), "");
        // The price is turned into text first; setTextOrDefault receives that string along with an
        // empty default.
        CommonUtils.setTextOrDefault(holder.price, item.getPrice()+"", "");
        String url = ImageOptions.buildImageUrl(item.getImageUrl(), imageWidth, imageHeight, 2);
        ImageLoader.getInstance().displayImage(url, holder.image, options);
        // New listeners are set on each bind so a recycled row opens the item it now shows, not
        // the one it showed before.
        holder.buyLayout.setOnClickListener(new ShopItemClickListener(this, item));
        holder.buy.setOnClickListener(new ShopBuyClickListener(this, item));
        return convertView;
    }

}
