/*
 * Handles a click on one hot-consult tile. A logged-in user goes to the order screen with the
 * tile's id and name; otherwise openLoginForResult is called with 6. Both paths use the pager
 * adapter's context.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.model.ImageItem;

class HotConsultItemClickListener implements View.OnClickListener {
	final HotConsultPagerAdapter adapter;
	private final ImageItem lawyer;

	HotConsultItemClickListener(HotConsultPagerAdapter adapter, ImageItem lawyer) {
		this.adapter = adapter;
		this.lawyer = lawyer;
	}

	@Override
	public void onClick(View arg0) {
		if (MyApplication.getInstance().isLoggedIn()) {
			ActivityLauncher.startLayerSubmitOrder(this.adapter.context, this.lawyer.getId(), this.lawyer.getName());
		} else {
			ActivityLauncher.openLoginForResult(this.adapter.context, 6);
		}
	}
}
