/*
 * Reuses the agreement screen with a fixed title, loading the help text by type instead of from
 * intent extras.
 */
package com.dalralio.lawyerapp.activity;

import com.dalralio.lawyerapp.R;

/**
 * 使用帮助：取"使用帮助"这一份说明（协议类型 3）显示
 */
public class UseHelpActivity extends UseHelpDetailActivity {

	private static final String TYPE_HELP = "3";

	@Override
	protected void getData() {
		tv_title.setText(getString(R.string.use_help_title));
		loadAgreement("UseHelp", "type", TYPE_HELP);
	}
}
