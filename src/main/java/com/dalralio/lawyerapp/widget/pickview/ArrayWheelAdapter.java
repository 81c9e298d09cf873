/*
 * WheelAdapter backed by a fixed String array. Each item becomes a single-line, centred, black
 * TextView, and getItemText gives the raw string with a bounds check. A convertView that is
 * already a TextView is reused and only its text is replaced. The array is never changed after
 * construction, and the observable only keeps registrations; nothing here calls notifyChanged.
 */
package com.dalralio.lawyerapp.widget.pickview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralio.lawyerapp.widget.wheel.WheelAdapter;

/**
 * 以字符串数组为数据的滚轮适配器
 */
public class ArrayWheelAdapter implements WheelAdapter {
	private static final int TEXT_SIZE = 18;
	private static final int PADDING = 10;

	private final String[] items;
	/**
	 * Holds the observers that WheelView registers in setAdapter and unregisters when the adapter
	 * is replaced.
	 */
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	public String getItemText(int index) {
		// Out-of-range indexes, including any index on an empty array, return an empty string
		// instead of throwing; the wheel's getCurrentItemValue relies on this.
		if (index < 0 || index >= items.length) {
			return "";
		}
		return items[index];
	}

	@Override
	public int getItemCount() {
		return items.length;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView, parent);
		// Unlike getItemText, this indexes directly; the wheel passes only in-range positions here
		// and uses getEmptyItemView for the rest.
		view.setText(items[position]);
		return view;
	}

	@Override
	public View getEmptyItemView(View convertView, ViewGroup parent) {
		TextView view = getTextView(convertView, parent);
		view.setText("");
		return view;
	}

	private TextView getTextView(View convertView, ViewGroup parent) {
		// A reused view keeps its size, colour and padding from when it was created, so only the
		// text changes.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(parent.getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		// Ten dp converted to pixels, for example 20 px at density 2.0; the cast truncates any
		// fraction.
		int padding = (int) (PADDING * parent.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setMaxLines(1);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
