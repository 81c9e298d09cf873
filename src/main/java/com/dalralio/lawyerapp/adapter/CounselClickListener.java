/*
 * Handles a tap on a counsel cell. A logged-in user goes to order submission with the item's id
 * and title, and anyone else is sent to the login screen for a result.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.model.ImageItem;
import com.dalralio.lawyerapp.utils.CommonUtils;

/**
 * 处理咨询项目的点击事件
 */
class CounselClickListener implements OnClickListener {
	/**
	 * Kept only to reach the adapter's context when starting activities.
	 */
	final CounselAdapter adapter;
	private final ImageItem counsel;

	CounselClickListener(CounselAdapter adapter, ImageItem counsel) {
		this.adapter = adapter;
		this.counsel = counsel;
	}

	@Override
	public void onClick(View v) {
		if (MyApplication.getInstance().isLoggedIn()) {
			CommonUtils.logDebug("AAACounselAdapter", "" + counsel.getId() + " title:" + counsel.getTitle());
			ActivityLauncher.startLayerSubmitOrder(adapter.context, counsel.getId(), counsel.getTitle());
		}
		else {
			ActivityLauncher.openLoginForResult(adapter.context, 6);
		}
	}
}
