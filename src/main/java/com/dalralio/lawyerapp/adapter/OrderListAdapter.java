/*
 * Adapter over Lawyer objects that mixes two row kinds chosen by getScore(). A score of 1 gives an
 * order row from order_manager_item, and any other value gives a contract row from
 * order_contract_item. Both kinds share one OrderListHolder, and each kind fills only its own
 * fields. Order rows follow the same rules as OrderManagerAdapter, and contract rows follow
 * OrderContractAdapter with getYears() and getIndex() in place of state and sub-state.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.Lawyer;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.ArrayList;

/**
 * 订单列表，getScore() 为 1 时显示订单项，否则显示合同项
 *
 */
public class OrderListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items;

	public OrderListAdapter(Context context, ArrayList items) {
		this.items = items;
		this.context = context;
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
		// The item is read before any view work because its score decides which layout to inflate.
		Lawyer item = (Lawyer) items.get(position);
		OrderListHolder holder;
		// A fresh layout is inflated on every call and convertView is never read, so a recycled
		// row of the other kind is never bound through the wrong holder fields.
		if (item.getScore() == 1) {
			convertView = View.inflate(context, R.layout.order_manager_item,
					null);
			holder = new OrderListHolder(this);
			holder.infoTitle = (TextView) convertView
					.findViewById(R.id.tv_info2_title);
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.lawyer = (TextView) convertView.findViewById(R.id.tv_lawyer);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.rightText = (TextView) convertView
					.findViewById(R.id.tv_right);
			convertView.setTag(holder);
		} else {
			convertView = View.inflate(context, R.layout.order_contract_item,
					null);
			holder = new OrderListHolder(this);
			holder.contractName = (TextView) convertView
					.findViewById(R.id.tv_contract_name);
			holder.createUser = (TextView) convertView
					.findViewById(R.id.tv_create_user);
			holder.contractState = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.contractTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}
		// The same score is tested again; only the holder fields set for the matching kind above
		// are non-null.
		if (item.getScore() == 1) {
			CommonUtils.setTextOrDefault(holder.number, item.getAvatar(), "");
			CommonUtils.setTextOrDefault(holder.time, item.getPhone(), "");
			// Levels 1 and 3 differ only in the status helper and the type field: getAddress() for
			// 1, getIntro() for 3.
			if (item.getLevel() == 1) {
				CommonUtils.setTextOrDefault(holder.lawyer, item.getCity(), "");
				CommonUtils.setTextOrDefault(holder.state,
						LabelUtils.getOrderStatusLabel(item.getYears(), item.isVerified()), "");
				holder.infoTitle.setText("");
				CommonUtils
						.setTextOrDefault(holder.type, item.getAddress(), "");
				if (item.getYears() == 3 && item.isVerified()) {
					holder.state.setTextColor(Color.parseColor(""));
				} else {
					holder.state.setTextColor(Color.parseColor(""));
				}
				// The right text shows only for years 2 or 3.
				if (item.getYears() == 3 || item.getYears() == 2) {
					holder.rightText.setVisibility(View.VISIBLE);
				} else {
					holder.rightText.setVisibility(View.INVISIBLE);
				}
			} else if (item.getLevel() == 3) {
				CommonUtils.setTextOrDefault(holder.lawyer, item.getCity(), "");
				CommonUtils.setTextOrDefault(holder.state,
						LabelUtils.getOrderStatusName(item.getYears(), item.getStatus()), "");
				holder.infoTitle.setText("");
				CommonUtils
						.setTextOrDefault(holder.type, item.getIntro(), "");
				if (item.getYears() == 3 && item.isVerified()) {
					holder.state.setTextColor(Color.parseColor(""));
				} else {
					holder.state.setTextColor(Color.parseColor(""));
				}
				if (item.getYears() == 3 || item.getYears() == 2) {
					holder.rightText.setVisibility(View.VISIBLE);
				} else {
					holder.rightText.setVisibility(View.INVISIBLE);
				}
			} else if (item.getLevel() == 2) {
				// For level 2, the lawyer view shows the city if present, three dashes when the
				// city is empty but years is non-zero, and a fixed text otherwise.
				String lawyerName = "";
				if (!StringUtils.isEmpty(item.getCity())) {
					lawyerName = item.getCity();
					holder.lawyer.setText(lawyerName);
				} else if (item.getYears() != 0) {
					lawyerName = "---";
					holder.lawyer.setText(lawyerName);
				} else {
					lawyerName = "";
					holder.lawyer.setText(lawyerName);
				}
				CommonUtils.setTextOrDefault(holder.state,
						LabelUtils.getPayStatusName(item.getYears(), item.getStatus()), "");
				holder.infoTitle.setText("");
				CommonUtils.setTextOrDefault(holder.type,
						LabelUtils.getServiceName(item.getOrderCount()), "");
				if (item.getYears() == 3) {
					holder.state.setTextColor(Color.parseColor(""));
				} else {
					holder.state.setTextColor(Color.parseColor(""));
				}
				// Level 2 inverts the rule: the right text is hidden only for years -1 or 5.
				if (item.getYears() == -1 || item.getYears() == 5) {
					holder.rightText.setVisibility(View.INVISIBLE);
				} else {
					holder.rightText.setVisibility(View.VISIBLE);
				}
			} else {
				// Any other level clears the four labels and hides the right text; number and time
				// keep what was set above.
				holder.lawyer.setText("");
				holder.state.setText("");
				holder.infoTitle.setText("");
				holder.type.setText("");
				holder.rightText.setVisibility(View.INVISIBLE);
			}
		} else {
			// Contract rows take the creator from getSubtitle() and the time from getDesc().
			CommonUtils.setTextOrDefault(holder.createUser, item.getSubtitle(),
					"");
			CommonUtils.setTextOrDefault(holder.contractTime, item.getDesc(),
					"");
			// A null title is rendered as the text null by the concatenation.
			holder.contractName.setText("" + item.getTitle() + "");
			// Years 0 splits by getIndex(), while every other years value gets one shared text and
			// color.
			if (item.getYears() == 0) {
				if (item.getIndex() == 0) {
					holder.contractState.setText("");
				} else {
					holder.contractState.setText("");
				}
				holder.contractState.setTextColor(Color.parseColor(""));
			} else {
				holder.contractState.setText("");
				holder.contractState.setTextColor(Color.parseColor(""));
			}
		}

		return convertView;
	}

}
