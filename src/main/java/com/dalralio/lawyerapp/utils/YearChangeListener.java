/*
 * Rewrites the dialog's date header from the three date wheels each time the year wheel settles;
 * the day list is not rebuilt here.
 */
package com.dalralio.lawyerapp.utils;

import com.dalralio.lawyerapp.widget.pickview.OnWheelChangedListener;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

class YearChangeListener implements OnWheelChangedListener {
	final DateTimeDialog dateTimeDialog;

	YearChangeListener(DateTimeDialog d) {
		this.dateTimeDialog = d;
	}

	@Override
	public void onChanging(WheelView wheel) {
	}

	@Override
	public void onChanged(WheelView wheel) {
		dateTimeDialog.dateText.setText(dateTimeDialog.getDateText());
	}
}
