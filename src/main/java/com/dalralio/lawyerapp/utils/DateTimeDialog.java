/*
 * Builds a modal picker with five wheels (year, month, day, hour and minute) and two tab headers.
 * The constructor stores the initial date and calls initView. initView inflates the layout, fills
 * the wheels and attaches one DialogClickListener plus one change listener per wheel; those
 * package-private listeners read and write this class's fields directly. Wheel changes refresh the
 * header labels. The ensure button turns the wheel values into a Date through getSelectedDate and
 * passes it to the callback.
 */
package com.dalralio.lawyerapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.DateSelectCallback;
import com.dalralio.lawyerapp.widget.pickview.ArrayWheelAdapter;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog {
	// 选择的是日期还是时间
	private static final int CHOOSE_DATE = 1;
	private static final int CHOOSE_TIME = 2;
	Context context;
	Dialog dialog;
	private Date selectedDate = new Date();// 当前时间
	DateSelectCallback callback;

	private RelativeLayout dateLayout;
	private RelativeLayout timeLayout;

	TextView dateText;
	TextView timeText;

	private View dateLine;
	private View timeLine;

	private LinearLayout dateContent;
	private LinearLayout timeContent;

	WheelView yearWheel;// 年
	WheelView monthWheel;
	WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;

	/**
	 * Records which panel is visible, so DialogClickListener switches only when the other tab is
	 * tapped.
	 */
	boolean isDatePanelShown = true;

	/**
	 * When non-null, initWheels offers these strings as the year choices; when null it offers the
	 * current year and the next one.
	 */
	private String[] yearList = null;
	/**
	 * When false, DialogClickListener rejects a chosen time earlier than now.
	 */
	boolean allowPastTime = false;

	/**
	 * initDate must be non-null, because initWheels reads its fields and would throw a
	 * NullPointerException.
	 */
	public DateTimeDialog(Context context, Date initDate, DateSelectCallback callback) {
		this.context = context;
		this.callback = callback;
		this.selectedDate = initDate;
		initView();
	}

	// 初始化日期和时间的选择轮
	private void initWheels(View rootView) {
		// Date.getYear counts from 1900, so a value of 124 becomes 2024.
		int curYear = selectedDate.getYear() + 1900;

		// 初始化年选择器
		yearWheel = (WheelView) rootView.findViewById(R.id.wheel_year);
		if (yearList != null) { // 按给定生成
			yearWheel.setAdapter(new ArrayWheelAdapter(yearList));// 设置"年"的显示数据

			String curYearStr = curYear + "";
			// Keeps the last matching index; a year missing from the list leaves the wheel at
			// index 0.
			int curYearIndex = 0;
			for (int i = 0; i < yearList.length; i++) {
				if (curYearStr.equals(yearList[i])) {
					curYearIndex = i;
				}
			}
			yearWheel.setCurrentItem(curYearIndex);// 初始化时显示的数据
		} else {// 默认--[当前年份，当前年份后1年]
			String[] years = generateNumbers(2, curYear);
			yearWheel.setAdapter(new ArrayWheelAdapter(years));
			yearWheel.setCurrentItem(0);
		}
		yearWheel.setCyclic(false);// 不可循环滚动
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		yearWheel.addChangingListener(new YearChangeListener(this));

		// 日
		dayWheel = (WheelView) rootView.findViewById(R.id.wheel_day);
		// Holds 31 entries whatever the month; MonthChangeListener rebuilds the list to the real
		// length once the month wheel changes.
		String[] days = generateNumbers(31, 1);
		dayWheel.setAdapter(new ArrayWheelAdapter(days));
		// 当月的最大天数
		int maxDay = getDaysInMonth(curYear + "", (selectedDate.getMonth() + 1) + "");
		int student_day = 0;
		// On the month's last day the picker moves to the first of the next month. The day index
		// is set to 0 before student_day becomes 1, and that 1 then pushes the month forward.
		// Example: January 31 gives day index 0 and month index (1 + 0) % 12 = 1, shown as 02-01.
		if (selectedDate.getDate() == maxDay) {
			dayWheel.setCurrentItem(student_day);// 月末时默认为下个月第一天
			student_day = 1;
		} else {
			dayWheel.setCurrentItem(selectedDate.getDate() - 1);

		}
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
		dayWheel.addChangingListener(new DayChangeListener(this));

		// 月
		monthWheel = (WheelView) rootView.findViewById(R.id.wheel_month);
		String[] months = generateNumbers(12, 1);
		monthWheel.setAdapter(new ArrayWheelAdapter(months));// 设置"月"的显示数据
		monthWheel.setCurrentItem((student_day + selectedDate.getMonth()) % 12);// 初始化时显示的数据
		// The sum reaches 12 only on December 31. The month wraps to index 0 and the year wheel
		// moves one item forward, from the current year to the next.
		if (student_day + selectedDate.getMonth() == 12) {
			yearWheel.setCurrentItem(yearWheel.getCurrentItem() + 1);// 12月31日时默认为下一年1月1日
		}
		monthWheel.setCyclic(true);// 可循环滚动
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		monthWheel.addChangingListener(new MonthChangeListener(this));

		// 时
		hourWheel = (WheelView) rootView.findViewById(R.id.wheel_hour);
		String[] hours = generateNumbers(24, 0);
		hourWheel.setAdapter(new ArrayWheelAdapter(hours));// 设置"时"的显示数据
		hourWheel.setCurrentItem(selectedDate.getHours());// 初始化时显示的数据
		hourWheel.setCyclic(true);// 可循环滚动
		hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
		hourWheel.addChangingListener(new HourChangeListener(this));

		// 分
		minuteWheel = (WheelView) rootView.findViewById(R.id.wheel_minute);
		String[] mins = generateNumbers(60, 0);
		minuteWheel.setAdapter(new ArrayWheelAdapter(mins));// 设置"分"的显示数据
		minuteWheel.setCurrentItem(selectedDate.getMinutes());// 初始化时显示的数据
		minuteWheel.setCyclic(true);// 可循环滚动
		minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());
		minuteWheel.addChangingListener(new MinuteChangeListener(this));
	}

	/**
	 * Builds count labels starting at base, zero-padding values below 10. For example, (12, 1)
	 * yields "01" to "12" and (60, 0) yields "00" to "59".
	 */
	String[] generateNumbers(int count, int base) {
		String[] str = new String[count];
		for (int i = 0; i < str.length; i++) {
			int value = base + i;
			if (value < 10) {
				str[i] = "0" + value;
			} else {
				str[i] = value + "";
			}
		}

		return str;
	}

	/**
	 * Any value other than CHOOSE_DATE selects the time panel.
	 */
	final void switchPanel(int type) {
		if (type == CHOOSE_DATE) {
			isDatePanelShown = true;
			dateContent.setVisibility(View.VISIBLE);
			timeContent.setVisibility(View.GONE);

			dateLine.setVisibility(View.VISIBLE);
			timeLine.setVisibility(View.INVISIBLE);

		} else {
			isDatePanelShown = false;
			dateContent.setVisibility(View.GONE);
			timeContent.setVisibility(View.VISIBLE);

			dateLine.setVisibility(View.INVISIBLE);
			timeLine.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor calls initView.
	 */
	private View.OnClickListener clickListener = new DialogClickListener(this);

	/**
	 * Pads a one-digit month, parses "yyyyMM" and asks Calendar for that month's last day;
	 * ("2024", "2") gives 202402 and then 29. If parsing fails, the Calendar keeps the current
	 * time and the current month's length is returned.
	 */
	public int getDaysInMonth(String year, String month) {
		if (month.length() == 1)
			month = "0" + month;
		String date = year + month;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		Calendar rightNow = Calendar.getInstance();
		try {
			rightNow.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Creates the wheels and the Dialog that showDialog and the getters rely on.
	 */
	public void initView() {
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_select_datetime, null);
		dateLayout = (RelativeLayout) rootView.findViewById(R.id.view_date);
		timeLayout = (RelativeLayout) rootView.findViewById(R.id.view_time);
		dateText = (TextView) rootView.findViewById(R.id.tv_date);
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		dateLine = rootView.findViewById(R.id.line_date);
		timeLine = rootView.findViewById(R.id.line_time);
		dateContent = (LinearLayout) rootView.findViewById(R.id.date_content_view);
		timeContent = (LinearLayout) rootView.findViewById(R.id.time_content_view);

		dateText.setText(DateUtils.formatDate(selectedDate, "yyyy-MM-dd"));
		timeText.setText(DateUtils.formatDate(selectedDate, ""));
		dateLayout.setOnClickListener(clickListener);
		timeLayout.setOnClickListener(clickListener);
		initWheels(rootView);

		// 设置确定和取消按钮
		dialog = new Dialog(context, R.style.custom_dialog);
		Button ensureButton = (Button) rootView.findViewById(R.id.dialog_ensure_button_sure);
		ensureButton.setOnClickListener(clickListener);
		Button cancelButton = (Button) rootView.findViewById(R.id.dialog_ensure_button_cancel);
		cancelButton.setOnClickListener(clickListener);
		// Not cancelable, so the back key does not close it; only the cancel button or
		// dismissDialog does.
		dialog.setCancelable(false);
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// Width is four fifths of the screen, so 1080 px gives 864 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d.widthPixels * 4 / 5,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dialog.setContentView(rootView, params);

	}


	/**
	 * Affects only the time tab header; the hour and minute still go into getSelectedDate.
	 */
	public void setTimeViewVisibility(int visibility) {
		timeLayout.setVisibility(visibility);
	}


	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Selects the panel before showing, so the dialog opens on the requested tab.
	 */
	public void showDialog(int chooseWhat) {
		if (dialog != null) {
			switchPanel(chooseWhat);
			dialog.show();
		}

	}

	public String getDateText() {
		return yearWheel.getCurrentItemValue() + "-" + monthWheel.getCurrentItemValue() + "-"
				+ dayWheel.getCurrentItemValue();
	}

	public String getTimeText() {
		return hourWheel.getCurrentItemValue() + ":" + minuteWheel.getCurrentItemValue();
	}

	// 获取时间
	public Date getSelectedDate() {
		// Assembles "yyyy-MM-dd HH:mm" from the five wheel labels, so seconds are always zero.
		// SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next month
		// instead of failing.
		String selectedTimeString = yearWheel.getCurrentItemValue() + "-" + monthWheel.getCurrentItemValue() + "-"
				+ dayWheel.getCurrentItemValue() + " " + hourWheel.getCurrentItemValue() + ":"
				+ minuteWheel.getCurrentItemValue();
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = sdf.parse(selectedTimeString);
		} catch (ParseException e) {
			// On a parse failure the user sees a tip and null is returned; DialogClickListener
			// then does nothing.
			Toast.makeText(context, R.string.tip_time, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return date;
	}

}
