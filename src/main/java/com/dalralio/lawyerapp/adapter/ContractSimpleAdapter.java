/*
 * Adapter that shows a list of ContractInfo objects, one row each with contract name, creator and
 * time. getView inflates order_contract_item2 only when no recycled view is passed in. It then
 * looks up the three TextViews once, keeps them in a ContractSimpleHolder stored as the view's
 * tag, and refills them for each position.
 */
package com.dalralio.lawyerapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.ContractInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.ArrayList;

public class ContractSimpleAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Raw list: every element must be a ContractInfo, or the cast in getView throws
	 * ClassCastException.
	 */
	private ArrayList items;
	
	public ContractSimpleAdapter(Context context, ArrayList items) {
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
		// The position doubles as the id, so an id follows its slot rather than its item when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContractSimpleHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.order_contract_item2,
					null);
			holder = new ContractSimpleHolder(this);
			holder.contractName = (TextView) convertView
					.findViewById(R.id.tv_contract_name);
			holder.createUser = (TextView) convertView
					.findViewById(R.id.tv_create_user);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ContractSimpleHolder) convertView.getTag();
		}
		ContractInfo item = (ContractInfo) items.get(position);
		// Creator and time go through setTextOrDefault with a fallback, while the name is set
		// directly.
		CommonUtils.setTextOrDefault(holder.createUser, item.getCreateUser(),
				"");
		CommonUtils.setTextOrDefault(holder.time, item.getTime(), "");
		holder.contractName.setText(item.getContractName());
		return convertView;
	}
}
