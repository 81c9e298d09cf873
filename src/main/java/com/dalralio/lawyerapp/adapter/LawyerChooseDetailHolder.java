/*
 * Caches the views of one detail row, including the price view, so LawyerChooseDetailAdapter looks
 * them up once and reuses them through the row's tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LawyerChooseDetailHolder {
	final LawyerChooseDetailAdapter adapter;
	ImageView avatar;
	TextView nameView;
	TextView gradeView;
	TextView moneyView;
	TextView chooseView;
	TextView orderNumberView;
	TextView goodNumberView;
    TextView patientNumberView;
	TextView carefulNumberView;
	TextView attitudeNumberView;

	LawyerChooseDetailHolder(LawyerChooseDetailAdapter adapter) {
		this.adapter = adapter;
	}
}
