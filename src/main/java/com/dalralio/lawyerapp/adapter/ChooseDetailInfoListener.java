/*
 * Click handler for one row of LawyerChooseDetailAdapter that passes its row position to the
 * adapter's infoLawyer callback, and ignores clicks when no callback is set.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

class ChooseDetailInfoListener implements View.OnClickListener {
	/**
	 * Package-visible so the adapter's current listener field is read at click time.
	 */
	final LawyerChooseDetailAdapter adapter;
	private final int position;

	ChooseDetailInfoListener(LawyerChooseDetailAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View arg0) {
		if (this.adapter.listener != null) {
			this.adapter.listener.infoLawyer(this.position);
		}
	}
}
