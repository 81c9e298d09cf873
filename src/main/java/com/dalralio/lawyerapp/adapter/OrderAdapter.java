/*
 * Lists CaseInfo orders from a raw list, filling each row from the order's fields and adding a
 * confirm button that reports back to the hosting context. The constructor casts the context to
 * OrderReceiveCallback. Each button click goes through an OrderReceiveClickListener to that
 * callback's shou_ok, carrying the order's getLawyerName value. getView caches row views in an
 * OrderViewHolder stored as the tag, then rebinds text, image, tip and button state from the item.
 * The status passed to the constructor decides whether the confirm layout is hidden.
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
import com.dalralio.lawyerapp.model.CaseInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单的Adapter
 */
public class OrderAdapter extends BaseAdapter {

    private List orders;
    /**
     * Only the value 3 is checked; it hides the confirm layout on every row.
     */
    private int status;//哪个页面
    private Context context;
    private int itemImageWidth = 0;
    private int itemImageHeight = 0;
    //==图像加载操作符===================
    private DisplayImageOptions defaultOptions;//普通图片的加载器

    OrderReceiveCallback callback;


    public OrderAdapter(Context context, List orders,int status) {
        super();
        this.context = context;
        this.orders = orders;
        this.status=status;
        // The context must implement OrderReceiveCallback, otherwise the constructor throws
        // ClassCastException.
        this.callback = (OrderReceiveCallback)context;
        defaultOptions = ImageOptions.createOptions(R.drawable.shopping_pic_default);
        itemImageWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.goods_item_img_w);
        // This fixed item image size is what the URL built in getView requests.
        itemImageHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.goods_item_img_h);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_order_item, null);
            holder = new OrderViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.buyNumView = (TextView) convertView.findViewById(R.id.tv_buy_num);
            holder.specView = (TextView) convertView.findViewById(R.id.tv_guige);
            holder.priceTitleView = (TextView) convertView.findViewById(R.id.tv_price_title);
            holder.tipView = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.orderIdView = (TextView) convertView.findViewById(R.id.tv_id);
            holder.okLayout=(LinearLayout)convertView.findViewById(R.id.ll_ok);
            holder.timeLayout = (LinearLayout)convertView.findViewById(R.id.ll_time);

            holder.okButton=(TextView)convertView.findViewById(R.id.tv_ok);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        CaseInfo orderItem = (CaseInfo) orders.get(position);
        if(status==3){
            holder.okLayout.setVisibility(View.GONE);
        }
        // The order id view shows getLawyerName, the same value the confirm click sends to the
        // callback.
        holder.orderIdView.setText(orderItem.getLawyerName()+"");

        String time = orderItem.getContent();
        // Keeps the first ten characters of getContent, so that string must have at least ten
        // characters or substring throws StringIndexOutOfBoundsException.
        holder.timeView.setText(time.substring(0,10));

        // The button is hidden first; only the date values 2 and 3 below make it visible again.
        holder.okButton.setVisibility(View.INVISIBLE);
        // Counts 1 and 2 set the same text; any other count leaves the price views as the recycled
        // row had them.
        if(orderItem.getCount()==1){
            holder.priceTitleView.setText("");
            CommonUtils.setTextOrDefault(holder.priceView, "" + orderItem.getPrice(), "");
        }else if(orderItem.getCount()==2){

            holder.priceTitleView.setText("");
            CommonUtils.setTextOrDefault(holder.priceView, "" + orderItem.getPrice(), "");
        }

        // The buy-number view shows the order's status value.
        CommonUtils.setTextOrDefault(holder.buyNumView, "" + orderItem.getStatus(), "");
        // The name view uses the address when it is non-empty, and the title otherwise.
        if (!StringUtils.isEmpty(orderItem.getAddress())) {
            CommonUtils.setTextOrDefault(holder.nameView, orderItem.getAddress(), "");
        } else {
            CommonUtils.setTextOrDefault(holder.nameView, orderItem.getTitle(), "");
        }
        //==设置商品图像===============================
        String goodsImgUrl = ImageOptions.buildImageUrl(orderItem.getCity(), itemImageWidth, itemImageHeight, 2);
        // The image URL is built from getCity at the fixed item size.
        ImageLoader.getInstance().displayImage(goodsImgUrl, holder.image, defaultOptions);
        // getDate selects the tip and button state and must be non-null. The values -1 and 1 keep
        // the button hidden, 2 shows it enabled, and 3 shows it disabled.
        if(orderItem.getDate().equals("-1")) {
            holder.tipView.setText("");
            holder.okButton.setVisibility(View.INVISIBLE);
        }
        if(orderItem.getDate().equals("1")) {
            holder.tipView.setText("等待平台发货");
            holder.okButton.setVisibility(View.INVISIBLE);
        }
        if(orderItem.getDate().equals("2")) {
            holder.tipView.setText("已发货，请注意查收确认！");
            holder.okButton.setVisibility(View.VISIBLE);
            holder.okButton.setText("");
            holder.okButton.setEnabled(true);
        }
        if(orderItem.getDate().equals("3")) {
            holder.tipView.setText("");
            holder.okButton.setVisibility(View.VISIBLE);
            holder.okButton.setText("");
            holder.okButton.setEnabled(false);
        }

        // A new listener is bound on every call so the button always refers to the order now shown
        // in the recycled row.
        holder.okButton.setOnClickListener(new OrderReceiveClickListener(this,orderItem));
        return convertView;
    }
}
