/*
 * Routes every click in the picker dialog. Cancel closes it, the two tabs switch panels, and the
 * ensure button checks the chosen Date before handing it to the callback.
 */
package com.dalralio.lawyerapp.utils;

import android.view.View;
import android.widget.Toast;

import com.dalralio.lawyerapp.R;

import java.util.Date;

class DialogClickListener implements View.OnClickListener {
	final DateTimeDialog dateTimeDialog;

	DialogClickListener(DateTimeDialog d) {
		this.dateTimeDialog = d;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_ensure_button_cancel: // 取消
			dateTimeDialog.dialog.dismiss();
			break;
		case R.id.dialog_ensure_button_sure: // 确定
			Date date = dateTimeDialog.getSelectedDate();
			Date now = new Date();
			if (date != null) {
				if (dateTimeDialog.allowPastTime) {
					dateTimeDialog.callback.selectedOk(date);
				} else {
					// Picked times have zero seconds, so the current minute is rejected: at
					// 10:30:20 a choice of 10:30 is before now. This branch does not dismiss the
					// dialog.
					if (date.before(now)) { // 不能设置过去的时间
						Toast.makeText(dateTimeDialog.context, "不能设置过去的时间", Toast.LENGTH_SHORT).show();
					} else {
						dateTimeDialog.callback.selectedOk(date);
					}

				}

			}
			break;
		case R.id.view_date: // 选择日期
			if (!dateTimeDialog.isDatePanelShown) {
				dateTimeDialog.switchPanel(1);
			}
			break;
		case R.id.view_time: // 选择时间
			if (dateTimeDialog.isDatePanelShown) {
				dateTimeDialog.switchPanel(2);
			}

			break;
		default:
			break;
		}

	}

}
