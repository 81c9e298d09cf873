/*
 * Adapter that lists CaseRecord objects in order_item rows whose labels and second value depend on
 * the listType given at construction. Each bind fills the time view from getAddress() and the
 * header from the client name, then sets the two title/text pairs by listType. Last, it sets the
 * state text, color and arrow visibility from getSequence(). Rows are recycled through an
 * OrderItemHolder tag, so whatever one item changes must be reset for the next, as is done for the
 * arrow.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.CaseRecord;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.List;

/**
 * 订单列表，listType 决定标题与内容字段
 *
 */
public class OrderItemAdapter extends BaseAdapter {
	private Context context;
	private List items;
	/**
	 * Selects the field layout. Values 1, 2 and 3 have branches; any other value leaves the titles
	 * and texts as the recycled row had them.
	 */
	private int listType;

	public OrderItemAdapter(Context context, List items, int listType) {
		this.context = context;
		this.items = items;
		this.listType = listType;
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
		OrderItemHolder holder;
		if (convertView == null) {
			holder = new OrderItemHolder();
			convertView = View.inflate(context, R.layout.order_item, null);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.tv_order_num);
			holder.title1 = (TextView) convertView.findViewById(R.id.tv_title1);
			holder.title2 = (TextView) convertView.findViewById(R.id.tv_title2);
			holder.text1 = (TextView) convertView.findViewById(R.id.tv_txt1);
			holder.text2 = (TextView) convertView.findViewById(R.id.tv_txt2);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.rightArrow = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (OrderItemHolder) convertView.getTag();
		}
		CaseRecord item = (CaseRecord) items.get(position);
		// The view named time is filled from getAddress().
		CommonUtils.setTextOrDefault(holder.time, item.getAddress(), "");
		String nickName = "";
		// Falls back to three dashes when the client name is empty; StringUtils.isEmpty decides
		// what counts as empty.
		nickName = !StringUtils.isEmpty(item.getClientName()) ? item.getClientName() : "---";
		holder.orderNumber.setText(nickName + "");
		// Types 1 and 3 both put the lawyer name in text1 but differ in text2: court name for 1,
		// status for 3.
		if (listType == 1) {
			holder.title1.setText("");
			holder.title2.setText("");
			CommonUtils.setTextOrDefault(holder.text1, item.getLawyerName(), "");
			CommonUtils.setTextOrDefault(holder.text2, item.getCourtName(), "");
		} else if (listType == 3) {
			holder.title1.setText("委托人姓名：");
			holder.title2.setText("被告知人姓名：");
			CommonUtils.setTextOrDefault(holder.text1, item.getLawyerName(), "");
			CommonUtils.setTextOrDefault(holder.text2, item.getStatus(), "");
		} else if (listType == 2) {
			holder.title1.setText("");
			holder.text1.setText(LabelUtils.getServiceName(item.getType()));
			if (item.getType() == 1) {
				holder.title2.setText("");
				CommonUtils.setTextOrDefault(holder.text2, LabelUtils.getLegalFieldName(item.getLevel()), "");
			} else if (item.getType() == 2) {
				holder.title2.setText("");
				CommonUtils.setTextOrDefault(holder.text2, item.getRegion(), "");
			} else if (item.getType() == 3) {
				holder.title2.setText("");
				CommonUtils.setTextOrDefault(holder.text2, LabelUtils.getCategoryName(item.getCount()), "");
			} else if (item.getType() == 4) {
				holder.title2.setText("");
				CommonUtils.setTextOrDefault(holder.text2, LabelUtils.getCategoryName(item.getCount()), "");
			} else if (item.getType() == 5) {
				holder.title2.setText("");
				CommonUtils.setTextOrDefault(holder.text2, LabelUtils.getCategoryName(item.getCount()), "");
			}
		}
		// Reset to visible before the sequence checks, because only sequences 5 and 6 hide the
		// arrow and a recycled row may still have it hidden.
		holder.rightArrow.setVisibility(View.VISIBLE);
		// Sequence values 0 to 6 each set a state text and color; any other value keeps the
		// previous row's state text and color.
		if (item.getSequence() == 3) {
			holder.state.setText("");
			holder.state.setTextColor(Color.parseColor("#FBCE87"));
		} else if (item.getSequence() == 0) {
			holder.state.setText("");
			holder.state.setTextColor(Color.parseColor("#FBCE87"));
		} else if (item.getSequence() == 1) {
			holder.state.setText("");
			holder.state.setTextColor(Color.parseColor(""));
		} else if (item.getSequence() == 2) {
			holder.state.setText("");
			holder.state.setTextColor(Color.parseColor(""));
		} else if (item.getSequence() == 4) {
			holder.state.setText("");
			holder.state.setTextColor(Color.parseColor("#FBCE87"));
		} else if (item.getSequence() == 5) {
			// Sequence 5 labels the order as closed on timeout, and it and 6 are the only cases
			// that hide the arrow.
			holder.state.setText("订单超时关闭");
			holder.state.setTextColor(Color.parseColor(""));
			holder.rightArrow.setVisibility(View.INVISIBLE);
		} else if (item.getSequence() == 6) {
			holder.state.setText("");
			holder.state.setTextColor(Color.parseColor(""));
			holder.rightArrow.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
