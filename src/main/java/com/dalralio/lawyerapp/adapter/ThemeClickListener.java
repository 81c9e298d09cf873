/*
 * Opens the theme page for the Contact captured when its row was bound, using the owning
 * ThemeAdapter's context.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.model.Contact;

class ThemeClickListener implements View.OnClickListener {

	final ThemeAdapter ad;
	private final Contact item;

	ThemeClickListener(ThemeAdapter ad, Contact item) {
		this.ad = ad;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		ActivityLauncher.startThemePK(this.ad.context, item);
	}
}
