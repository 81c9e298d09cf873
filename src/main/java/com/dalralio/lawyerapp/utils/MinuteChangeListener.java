/*
 * Rewrites the dialog's time header from the hour and minute wheels, for example "09:05", each
 * time the minute wheel settles; the in-progress callback does nothing.
 */
package com.dalralio.lawyerapp.utils;

import com.dalralio.lawyerapp.widget.pickview.OnWheelChangedListener;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

class MinuteChangeListener implements OnWheelChangedListener {
	final DateTimeDialog dateTimeDialog;

	MinuteChangeListener(DateTimeDialog d) {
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
