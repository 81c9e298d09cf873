/*
 * Click handler for one row of LawyerChooseAdapter that passes its row position to the adapter's
 * infoLawyer callback, and ignores clicks when no callback is set.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

class ChooseInfoListener implements View.OnClickListener {
	final LawyerChooseAdapter adapter;
	private final int position;

	ChooseInfoListener(LawyerChooseAdapter adapter, int position) {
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
