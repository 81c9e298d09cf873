package com.dalralio.lawyerapp.activity;

import android.view.View;

class AccidentSceneDeleteClickListener implements View.OnClickListener {
	final AccidentSceneAdapter adapter;
	private final int position;
	AccidentSceneDeleteClickListener(AccidentSceneAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The position is a slot in the scene shown now, since deleteImg reads getCurrentData.
		this.adapter.activity.deleteImg(this.position);
	}

}
