/*
 * Menu screen with a back icon and two entry rows; onClick compares the clicked view by reference
 * and either finishes or launches the matching screen through ActivityLauncher.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.widget.TopBarView;

/**
 * 律师代表：两项业务入口——律师借条委托(LawyerRepresentServeActivity)、代发律师函(LawyerLetterActivity)。
 */
public class LawyerRepresentActivity extends BaseActivity implements View.OnClickListener {

	private TopBarView top_view;
	private LinearLayout ll_represent_serve, ll_letter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_represent);
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.lawyer_represent_title));
		top_view.getIv_left().setOnClickListener(this);
		ll_represent_serve = (LinearLayout) findViewById(R.id.ll_represent_serve);
		ll_letter = (LinearLayout) findViewById(R.id.ll_letter);
		ll_represent_serve.setOnClickListener(this);
		ll_letter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matches by identity, so this relies on getIv_left() returning the same view that
		// received the listener.
		if (v == top_view.getIv_left()) {
			finishActivity();
		} else if (v == ll_represent_serve) {
			ActivityLauncher.startLawyerRepresentServe(this);
		} else if (v == ll_letter) {
			ActivityLauncher.startLawyerLetter(this);
		}
	}
}
