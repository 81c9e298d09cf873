/*
 * Lists orders of three kinds in one list view, choosing a layout and a holder type from each
 * order's serial value. Serial 1 gets a consultation row, 2 an entrust row and 3 a lawyer order
 * row. getItemViewType maps these to three separate view types, so the list only recycles a row
 * into a row of the same kind, and the tag cast in getView matches the holder that was stored.
 * Click listeners in each row call back into the OrderActionCallback passed at construction,
 * through the package-visible listener and items fields.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.OrderActionCallback;
import com.dalralio.lawyerapp.model.Order;
import com.dalralio.lawyerapp.model.OrderNumber;
import com.dalralio.lawyerapp.utils.DateUtils;

import java.util.List;

public class OrderListAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Package-visible so the click listeners can read the order at a clicked position.
     */
    List items;
    /**
     * May be null; every listener checks it before calling.
     */
    OrderActionCallback listener;

    public OrderListAdapter2(Context context, List items,
                             OrderActionCallback actionCallback) {
        this.context = context;
        this.items = items;
        this.listener = actionCallback;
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
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, which are 0, 1 and 2.
        return 3;
    }

    // serial 1 = consultation, 2 = entrust, 3 = lawyer order
    @Override
    public int getItemViewType(int position) {
        // Types must run from 0 to getViewTypeCount() minus 1, so the serials are remapped: 1 to
        // 0, 3 to 1, 2 to 2. Any other serial falls back to 0.
        int viewType = 0;
        Order order = (Order) items.get(position);
        switch (order.getSerial()) {
            case 1:
                viewType = 0;
                break;
            case 2:
                viewType = 2;
                break;
            case 3:
                viewType = 1;
                break;
        }

        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder matching this order's serial is set; the other two stay null and are
        // never touched in this call.
        ConsultOrderHolder consultHolder = null;
        EntrustOrderHolder entrustHolder = null;
        LawyerOrderHolder lawyerHolder = null;
        Order order = (Order) items.get(position);
        int serial = order.getSerial();

        if (convertView == null) {
            switch (serial) {
                case 1:
                    consultHolder = new ConsultOrderHolder(this);
                    convertView = View.inflate(context,
                            R.layout.qiangdan_zixun_item, null);
                    consultHolder.time = (TextView) convertView
                            .findViewById(R.id.time);
                    consultHolder.info = (TextView) convertView
                            .findViewById(R.id.tv_info);
                    consultHolder.money = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    consultHolder.grabImage = (ImageView) convertView
                            .findViewById(R.id.iv_qiangdan);
                    convertView.setTag(consultHolder);
                    break;
                case 2:
                    entrustHolder = new EntrustOrderHolder(this);
                    convertView = View.inflate(context,
                            R.layout.qiangdan_weituo_item, null);
                    entrustHolder.orderNo = (TextView) convertView
                            .findViewById(R.id.weituodan);
                    entrustHolder.time = (TextView) convertView
                            .findViewById(R.id.time);
                    entrustHolder.content = (TextView) convertView
                            .findViewById(R.id.content);
                    entrustHolder.offerButton = (TextView) convertView
                            .findViewById(R.id.baojia);
                    convertView.setTag(entrustHolder);
                    break;
                case 3:
                    lawyerHolder = new LawyerOrderHolder(this);
                    convertView = View.inflate(context,
                            R.layout.qiangdan_lawyer_item, null);
                    lawyerHolder.time = (TextView) convertView
                            .findViewById(R.id.time);
                    lawyerHolder.info = (TextView) convertView
                            .findViewById(R.id.tv_info);
                    lawyerHolder.money = (TextView) convertView
                            .findViewById(R.id.tv_money);
                    lawyerHolder.grabImage = (ImageView) convertView
                            .findViewById(R.id.iv_qiangdan);
                    convertView.setTag(lawyerHolder);
                    break;
            }
        } else {
            // The tag can be cast by serial because the view type keeps recycled rows within the
            // same kind of layout.
            switch (serial) {
                case 1:
                    consultHolder = (ConsultOrderHolder) convertView.getTag();
                    break;
                case 2:
                    entrustHolder = (EntrustOrderHolder) convertView.getTag();
                    break;
                case 3:
                    lawyerHolder = (LawyerOrderHolder) convertView.getTag();
                    break;
            }
        }

        switch (serial) {
            case 1:
                consultHolder.time.setText(DateUtils.formatDate(order
                        .getStartTime()));
                // The empty-string prefix makes each + join its operands as text, so area and
                // deadline are written one after the other, and the same goes for price and fee
                // below.
                consultHolder.info.setText("" + order.getArea()
                        + order.getDeadline());
                consultHolder.money.setText("" + order.getPrice()
                        + order.getFee());
                // A fresh listener is set on every bind, replacing the one from the row's previous
                // position, so the captured position always matches the row now shown.
                consultHolder.grabImage
                        .setOnClickListener(new QiangDanClickListener(this, position));
                break;
            case 2:
                entrustHolder.orderNo.setText("" + OrderNumber.format(order.getCancelReason()) + ")");
                entrustHolder.time.setText(DateUtils.formatDateTime(order
                        .getStartTime()));
                // Joins the order's items with newlines and no leading or trailing break; for
                // items "a" and "b" the text is "a", newline, "b". A null item list leaves the
                // content empty.
                String contents = "";
                List<String> content = order.getItems();
                if (content != null) {
                    for (int i = 0; i < content.size(); i++) {
                        if (!contents.equals("")) {
                            contents = contents + "\n";
                        }
                        contents = contents + content.get(i);
                    }
                }
                entrustHolder.content.setText(contents);

                if (((Order) items.get(position)).getPayStatus() == 0) {
                    entrustHolder.offerButton.setText("");
                }
                if (((Order) items.get(position)).getPayStatus() == 1) {
                    entrustHolder.offerButton.setText("");
                }

                // The listener captures this row's position so the callback learns which entrust
                // order was clicked.
                entrustHolder.offerButton
                        .setOnClickListener(new BaoJiaClickListener(this, position));
                break;
            case 3:
                lawyerHolder.time.setText(DateUtils.formatDate(order
                        .getStartTime()));
                // The first line is labelled with the client's name and the second with the
                // defendant's name.
                lawyerHolder.info.setText("委托人姓名：" + order.getCustomer() + "\n"
                        + "被告人姓名：" + order.getNote());
                lawyerHolder.money.setText("" + order.getPrice()
                        + order.getFee());
                // Uses the lawyer variant of the grab listener, which reads the order name at
                // click time.
                lawyerHolder.grabImage
                        .setOnClickListener(new QiangDanLawyerClickListener(this, position));
                break;
            default:
                break;
        }
        return convertView;
    }
}
