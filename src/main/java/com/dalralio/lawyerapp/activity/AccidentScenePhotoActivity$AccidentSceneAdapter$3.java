package com.dalralio.lawyerapp.activity;

import android.view.View;

class AccidentScenePhotoActivity$AccidentSceneAdapter$3 implements View.OnClickListener {
	final AccidentScenePhotoActivity$AccidentSceneAdapter adapter;
	private final int position;
	AccidentScenePhotoActivity$AccidentSceneAdapter$3(AccidentScenePhotoActivity$AccidentSceneAdapter this$1, int _pos) {
		this.adapter = this$1;
		this.position = _pos;
	}

	@Override
	public void onClick(View v) {
		// The position is a slot in the scene shown now, since deleteImg reads getCurrentData.
		this.adapter.activity.deleteImg(this.position);
	}

}
