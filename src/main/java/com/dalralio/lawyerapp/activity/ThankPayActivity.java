/*
 * Shows a static thank-you screen; the back arrow and the finish button both close it, since
 * onClick ignores which view was tapped.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;

import com.dalralio.lawyerapp.R;

/**
 * 感谢支付：打赏付款成功后的致谢页
 */
public class ThankPayActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thank_pay);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finishActivity();
	}
}
