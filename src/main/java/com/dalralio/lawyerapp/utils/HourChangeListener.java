/*
 * Rewrites the dialog's time header as hour:minute from both time wheels each time the hour wheel
 * settles; the in-progress callback does nothing.
 */
package com.dalralio.lawyerapp.utils;

import com.dalralio.lawyerapp.widget.pickview.OnWheelChangedListener;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

class HourChangeListener implements OnWheelChangedListener {
	final DateTimeDialog dateTimeDialog;

	HourChangeListener(DateTimeDialog d) {
		this.dateTimeDialog = d;
	}

	@Override
	public void onChanging(WheelView wheel) {
	}

	@Override
	public void onChanged(WheelView wheel) {
		dateTimeDialog.timeText.setText(dateTimeDialog.getTimeText());
	}
}
