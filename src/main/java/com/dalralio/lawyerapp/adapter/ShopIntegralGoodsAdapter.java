/*
 * Shows a list of GoodsItem objects as rows of the shop_integral_goods_item layout, each with an
 * image, a title, a price and a buy button. The constructor reads the target image size from
 * dimension resources once. getView builds each image url from that size and hands the load to the
 * shared ImageLoader with a default placeholder. Row views are recycled through a
 * ShopIntegralGoodsHolder kept in the view tag. A buy tap reaches the BuyGoodsCallback through a
 * BuyClickListener that carries the row position.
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
import com.dalralio.lawyerapp.callback.BuyGoodsCallback;
import com.dalralio.lawyerapp.model.GoodsItem;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopIntegralGoodsAdapter extends BaseAdapter {

    private List items;
    private Context context;
    private DisplayImageOptions defaultImage;
    /**
     * Package-visible so BuyClickListener can read it at tap time; it may stay null, which turns
     * buy taps into no-ops.
     */
    BuyGoodsCallback buyListener=null; 
    private int imageWidth=0;
    private int imageHeight=0;
    
	public ShopIntegralGoodsAdapter(Context context, List items,BuyGoodsCallback listener) {
		this.context = context;
		this.items = items;
		this.buyListener=listener;
		defaultImage = ImageOptions.createOptions(R.drawable.shopping_pic_default);
		imageWidth= this.context.getResources().getDimensionPixelOffset(R.dimen.goods_item_img_w);
		imageHeight= this.context.getResources().getDimensionPixelOffset(R.dimen.goods_item_img_h);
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
		ShopIntegralGoodsHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_integral_goods_item, null);
			holder = new ShopIntegralGoodsHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			holder.buyView = (TextView) convertView.findViewById(R.id.tv_buy);
			convertView.setTag(holder);
		} else {
			holder = (ShopIntegralGoodsHolder) convertView.getTag();
		}
		GoodsItem item = (GoodsItem) items.get(position);
		CommonUtils.setTextOrDefault(holder.nameView, item.getTitle(), "");
		// Appending an empty string turns the price into text before it is shown.
		CommonUtils.setTextOrDefault(holder.priceView, item.getPrice()+"", "");
		String imageUrl = item.getImageUrl();
		String url = ImageOptions.buildImageUrl(imageUrl,imageWidth, imageHeight,
				2);
		ImageLoader.getInstance().displayImage(url, holder.imageView, defaultImage);
		// A fresh listener is set on every bind so a recycled row's button reports its current
		// position rather than the one it was first built for.
		holder.buyView.setOnClickListener(new BuyClickListener(this,position));
		return convertView;
	}

}
