/*
 * Fills a list with one row per Signer, showing a name, a rounded avatar, an optional time and a
 * flag icon. getView reuses recycled rows through a ContractUserViewHolder stored as the row's
 * tag, so findViewById runs only when a row is first inflated. The contract_user_wh dimension sets
 * the requested avatar size, and half of it is passed as the rounding radius.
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
import com.dalralio.lawyerapp.model.Signer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.ArrayList;

public class ContractUserAdapter extends BaseAdapter {
	/**
	 * Raw list of Signer objects. getView casts each element, and getCount reads its size on every
	 * call.
	 */
	private ArrayList contracts;
	private Context context;
	private DisplayImageOptions displayOptions;
	private int imageSize = 0;

	public ContractUserAdapter(Context context, ArrayList data) {
		this.contracts = data;
		this.context = context;
		// The size is in pixels. For example, a dimension of 100 px requests a 100 x 100 image and
		// passes 50 as the rounding radius below.
		this.imageSize = context.getResources().getDimensionPixelOffset(R.dimen.contract_user_wh);
		this.displayOptions = ImageOptions.createRoundedOptions(imageSize/2, R.drawable.header);
	}

	@Override
	public int getCount() {
		return this.contracts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contracts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContractUserViewHolder holder;
		// A new row is inflated and its child views are cached in a holder. A recycled row gets
		// its holder back from the tag.
		if(convertView ==  null) {
			convertView = View.inflate(context, R.layout.contract_user_item2, null);
			holder = new ContractUserViewHolder(this);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.flagView = (ImageView) convertView.findViewById(R.id.iv_flag);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}
		else {
			holder = (ContractUserViewHolder) convertView.getTag();
		}
		
		Signer contract = (Signer) contracts.get(position);
		//用户名
		CommonUtils.setTextOrDefault(holder.nameView, contract.getName(), "");
		
		//用户头像
		String ajustedUrl = ImageOptions.buildImageUrl(contract.getImageUrl(), imageSize, imageSize, 2);
		ImageLoader.getInstance().displayImage(ajustedUrl, holder.avatarView, displayOptions);
		
		// The time shows only when getTimeStatus() is exactly 1. Any other value sets GONE, which
		// also hides a time left visible by the row's previous item.
		if(contract.getTimeStatus() == 1) {
			CommonUtils.setTextOrDefault(holder.timeView, contract.getTime(), "");
			holder.timeView.setVisibility(View.VISIBLE);
		}
		else {
			holder.timeView.setVisibility(View.GONE);
		}
		
		if(contract.isVerified()) {
			holder.stateView.setText("");
			holder.flagView.setVisibility(View.VISIBLE);
		} 
		else {
			holder.stateView.setText("");
			holder.flagView.setVisibility(View.VISIBLE);
		}
		
		// Appends to the text stateView holds after the verification step above, using the same
		// timeStatus test as the time view.
		if(contract.getTimeStatus() == 1) {
			holder.stateView.setText(holder.stateView.getText().toString() + "");
		}
		else {
			holder.stateView.setText(holder.stateView.getText().toString() + "");
		}
		return convertView;
	}

}
