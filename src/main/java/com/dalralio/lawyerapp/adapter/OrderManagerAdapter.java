/*
 * Adapter over Lawyer objects shown as order_manager_item rows, recycled through an
 * OrderManagerHolder tag. Each bind fills the number view from getAvatar() and the time view from
 * getPhone(). Then getLevel() selects one of four branches that set the lawyer, state, info title
 * and type views and the right text's visibility. Status labels come from LabelUtils helpers, and
 * getYears(), together with isVerified() for levels 1 and 3, decides the state color.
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

public class OrderManagerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each element must be a Lawyer for the cast in getView.
	 */
	private ArrayList items;

	public OrderManagerAdapter(Context context, ArrayList items) {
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
		OrderManagerHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.order_manager_item, null);
			holder = new OrderManagerHolder(this);
			holder.infoTitle = (TextView) convertView.findViewById(R.id.tv_info2_title);
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.lawyer = (TextView) convertView.findViewById(R.id.tv_lawyer);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.rightText = (TextView) convertView
					.findViewById(R.id.tv_right);
			convertView.setTag(holder);
		} else {
			holder = (OrderManagerHolder) convertView.getTag();
		}
		Lawyer item = (Lawyer) items.get(position);
		// These two views are set for every level, so they never keep a recycled row's values.
		CommonUtils.setTextOrDefault(holder.number, item.getAvatar(), "");
		CommonUtils.setTextOrDefault(holder.time, item.getPhone(), "");
		// Level 1 takes its state label from getOrderStatusLabel(years, verified) and its type
		// from getAddress().
		if (item.getLevel() == 1) {
			CommonUtils.setTextOrDefault(holder.lawyer, item.getCity(), "");
			CommonUtils.setTextOrDefault(holder.state, LabelUtils.getOrderStatusLabel(item.getYears(), item.isVerified()), "");
			holder.infoTitle.setText("");
			CommonUtils.setTextOrDefault(holder.type, item.getAddress(), "");
			// One color for years 3 when verified, another for every other case; for example,
			// years 3 unverified gets the second color.
			if (item.getYears() == 3 && item.isVerified()) {
				holder.state.setTextColor(Color.parseColor(""));
			} else {
				holder.state.setTextColor(Color.parseColor(""));
			}
			// The right text is visible only for years 2 or 3.
			if (item.getYears() == 3 || item.getYears() == 2) {
				holder.rightText.setVisibility(View.VISIBLE);
			} else {
				holder.rightText.setVisibility(View.INVISIBLE);
			}
		} else if (item.getLevel() == 3) {
			CommonUtils.setTextOrDefault(holder.lawyer, item.getCity(), "");
			CommonUtils.setTextOrDefault(holder.state, LabelUtils.getOrderStatusName(item.getYears(), item.getStatus()), "");
			holder.infoTitle.setText("");
			CommonUtils.setTextOrDefault(holder.type, item.getIntro(), "");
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
			// The lawyer view shows the city when it is non-empty, else three dashes if years is
			// non-zero, else a fixed text. For example, an empty city with years 0 takes the last
			// branch.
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
			// Level 2 shows a payment status label, and the type view shows the service name of
			// getOrderCount().
			CommonUtils.setTextOrDefault(holder.state, LabelUtils.getPayStatusName(item.getYears(), item.getStatus()), "");
			holder.infoTitle.setText("");
			CommonUtils.setTextOrDefault(holder.type, LabelUtils.getServiceName(item.getOrderCount()), "");
			// Here the color depends only on years being 3, with no verification check.
			if (item.getYears() == 3) {
				holder.state.setTextColor(Color.parseColor(""));
			} else {
				holder.state.setTextColor(Color.parseColor(""));
			}
			// The right text is hidden only for years -1 or 5 and is visible for every other
			// value, 0 included.
			if (item.getYears() == -1 || item.getYears() == 5) {
				holder.rightText.setVisibility(View.INVISIBLE);
			} else {
				holder.rightText.setVisibility(View.VISIBLE);
			}
		} else {
			// An unknown level clears the four texts and hides the right text; the state color
			// stays as previously set.
			holder.lawyer.setText("");
			holder.state.setText("");
			holder.infoTitle.setText("");
			holder.type.setText("");
			holder.rightText.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
