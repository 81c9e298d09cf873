/*
 * Handles clicks on a grid cell's background: it stores the cell's slot as the activity's
 * nowOperaterIndex and opens the camera with that slot's uri, while a position of -1 only shows a
 * toast about the six-photo limit.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;

import com.dalralio.lawyerapp.utils.CommonUtils;

class AccidentSceneCameraClickListener implements View.OnClickListener {
	final AccidentSceneAdapter adapter;
	private final int position;
	AccidentSceneCameraClickListener(AccidentSceneAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The index is set first because onActivityResult finds the target slot through
		// getCurrentItem.
		if (this.position != -1) {
			this.adapter.activity.nowOperaterIndex = this.position;
			this.adapter.activity.ToCamera(this.adapter.activity.getCurrentItem().getUri());
		} else {
			CommonUtils.showShortToast(this.adapter.activity, "最多只能上传六张照片");
		}
	}
}
