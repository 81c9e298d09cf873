/*
 * Builds list rows for choosing a lawyer, in the variant layout that also shows a price. getView
 * reuses a row and its LawyerChooseDetailHolder when one is handed back, then fills the name,
 * counts, price, ratings and grade. It loads a rounded avatar sized by the lawyer_head_wh
 * dimension. New ChooseDetailSelectListener and ChooseDetailInfoListener instances carry the row
 * position back to the shared LawyerSelectCallback.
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
import com.dalralio.lawyerapp.callback.LawyerSelectCallback;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import java.util.ArrayList;

public class LawyerChooseDetailAdapter extends BaseAdapter {
	Context context;
	/**
	 * Read by the click listeners when a click happens; if it is null, clicks are ignored.
	 */
	LawyerSelectCallback listener;
	private ArrayList lawyers;
	private DisplayImageOptions imageOptions;
	private int headWidth = 0;

	public LawyerChooseDetailAdapter(Context context, ArrayList lawyers, LawyerSelectCallback listener) {
		this.lawyers = lawyers;
		this.context = context;
		this.listener = listener;
		headWidth = context.getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh);
		// Passes half the head width as the rounding argument, so a 120 px head gives 60.
		imageOptions = ImageOptions.createRoundedOptions(headWidth / 2, R.drawable.header);
	}

	@Override
	public int getCount() {
		return this.lawyers.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lawyers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LawyerChooseDetailHolder holder;
		View view;
		// A fresh row is inflated and its views are looked up once. A recycled row gets its holder
		// back from the tag, so every field below must be set again on each call.
		if (convertView == null) {
			view = View.inflate(this.context, R.layout.lawyer_choose_item2, null);
			holder = new LawyerChooseDetailHolder(this);
			holder.avatar = (ImageView) view.findViewById(R.id.iv_image);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.gradeView = (TextView) view.findViewById(R.id.tv_grade);
			holder.moneyView = (TextView) view.findViewById(R.id.tv_money);
			holder.chooseView = (TextView) view.findViewById(R.id.tv_choose);
			holder.orderNumberView = (TextView) view.findViewById(R.id.tv_order_number);
			holder.goodNumberView = (TextView) view.findViewById(R.id.tv_good_number);
			holder.patientNumberView = (TextView) view.findViewById(R.id.tv_patient_number);
			holder.carefulNumberView = (TextView) view.findViewById(R.id.tv_careful_number);
			holder.attitudeNumberView = (TextView) view.findViewById(R.id.tv_attitude_number);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (LawyerChooseDetailHolder) convertView.getTag();
		}

		LawyerInfo lawyer = (LawyerInfo) this.lawyers.get(position);
		CommonUtils.setTextOrDefault(holder.nameView, lawyer.getName(), "");
		holder.orderNumberView.setText(lawyer.getOrderNumber());
		holder.goodNumberView.setText(lawyer.getGoodNumber());

        // A price of exactly "0" blanks the money text, and any other value is shown as given. The
        // blank must be set explicitly, because a recycled row may still show the previous
        // lawyer's price.
        if(lawyer.getPrice().equals("0")){
            holder.moneyView.setText("");
        }
		if (!lawyer.getPrice().equals("0")) {
			holder.moneyView.setText(new StringBuilder(String.valueOf(lawyer.getPrice())).append("").toString());
		}
		holder.patientNumberView.setText(new StringBuilder(String.valueOf(lawyer.getPatientNumber())).append("").toString());
		holder.carefulNumberView.setText(new StringBuilder(String.valueOf(lawyer.getCarefulNumber())).append("").toString());
		holder.attitudeNumberView.setText(new StringBuilder(String.valueOf(lawyer.getAttitudeNumber())).append("").toString());
		holder.gradeView.setText(new StringBuilder(String.valueOf(lawyer.getGrade())).append("").toString());

        String avatar = ImageOptions.buildImageUrl(lawyer.getHeadUrl(), headWidth, headWidth, 2);
        ImageLoader.getInstance().displayImage(avatar, holder.avatar, this.imageOptions);
		// Listeners are replaced on every bind, so a recycled row reports its current position,
		// not the one it was first created for.
		holder.chooseView.setOnClickListener(new ChooseDetailSelectListener(this, position));
		holder.avatar.setOnClickListener(new ChooseDetailInfoListener(this, position));
		return view;
	}
}
