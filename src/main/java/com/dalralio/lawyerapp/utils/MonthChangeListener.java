/*
 * Keeps the day wheel's length in step with the chosen month, then refreshes the date header.
 */
package com.dalralio.lawyerapp.utils;

import com.dalralio.lawyerapp.widget.pickview.ArrayWheelAdapter;
import com.dalralio.lawyerapp.widget.pickview.OnWheelChangedListener;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

class MonthChangeListener implements OnWheelChangedListener {
	final DateTimeDialog dateTimeDialog;

	MonthChangeListener(DateTimeDialog d) {
		this.dateTimeDialog = d;
	}
	@Override
	public void onChanging(WheelView wheel) {

	}

	@Override
	public void onChanged(WheelView wheel) {
		// Uses the current year and month labels, so 2024 and 02 give 29. Clamp example: day 31
		// (index 30) moved to April gives 30 entries, so the index drops to 29, shown as 30.
		int dayCount = dateTimeDialog.getDaysInMonth(dateTimeDialog.yearWheel.getCurrentItemValue(), dateTimeDialog.monthWheel.getCurrentItemValue());
		String[] str = dateTimeDialog.generateNumbers(dayCount, 1);
		dateTimeDialog.dayWheel.setAdapter(new ArrayWheelAdapter(str));
		// 选中的日超出新月份的天数时退到最后一天
		int curItem = dateTimeDialog.dayWheel.getCurrentItem();
		if (curItem >= dayCount) {
			dateTimeDialog.dayWheel.setCurrentItem(dayCount - 1);
		}
		dateTimeDialog.dateText.setText(dateTimeDialog.getDateText());
	}
}
