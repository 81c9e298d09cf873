/*
 * Opens the hot traffic screen for the UserProfile stored in the tapped view's tag, using the
 * owning TrafficFmAdapter's context.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.model.UserProfile;

class TrafficFmClickListener implements View.OnClickListener {
	final TrafficFmAdapter adapter;

	TrafficFmClickListener(TrafficFmAdapter adapter) {
		this.adapter = adapter;

	}

	@Override
	public void onClick(View v) {
		UserProfile userprofile = (UserProfile) v.getTag();
		ActivityLauncher.startTrafficHot(adapter.context, userprofile);
	}
}
