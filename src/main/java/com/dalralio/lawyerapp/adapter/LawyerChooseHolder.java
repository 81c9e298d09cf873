/*
 * Caches the views of one lawyer-choice row, so LawyerChooseAdapter looks them up once and reuses
 * them through the row's tag.
 */
package com.dalralio.lawyerapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LawyerChooseHolder {
	final LawyerChooseAdapter adapter;
	ImageView avatar;
	TextView nameView;
	TextView gradeView;
	TextView chooseView;
	TextView orderNumberView;
	TextView goodNumberView;
	TextView patientNumberView;
    TextView carefulNumberView;
    TextView attitudeNumberView;

	LawyerChooseHolder(LawyerChooseAdapter adapter) {
		this.adapter = adapter;
	}
}
