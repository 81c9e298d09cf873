package com.dalralio.lawyerapp.activity;

import android.view.View;

import com.dalralio.lawyerapp.utils.CommonUtils;

class AccidentScenePhotoActivity$AccidentSceneAdapter$2 implements View.OnClickListener {
	final AccidentScenePhotoActivity$AccidentSceneAdapter adapter;
	private final int position;
	AccidentScenePhotoActivity$AccidentSceneAdapter$2(AccidentScenePhotoActivity$AccidentSceneAdapter this$1, int _pos) {
		this.adapter = this$1;
		this.position = _pos;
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
