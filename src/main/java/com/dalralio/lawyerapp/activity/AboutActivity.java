/*
 * Shows the about screen on the shared help-detail base: getData sets the title and the version
 * text, then asks loadAgreement for the server text of agreement type 4.
 */
package com.dalralio.lawyerapp.activity;

import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;

/**
 * 关于我们：当前版本号，和服务端"关于我们"的介绍（协议类型 4）
 */
public class AboutActivity extends UseHelpDetailActivity {

	private static final String TYPE_ABOUT = "4";

	@Override
	protected int layoutId() {
		return R.layout.about;
	}

	@Override
	protected void getData() {
		tv_title.setText(getString(R.string.about_title));
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(getString(R.string.about_version, CommonUtils.getVersionName(this)));
		loadAgreement("Extras_agreement_help", "type", TYPE_ABOUT);
	}
}
