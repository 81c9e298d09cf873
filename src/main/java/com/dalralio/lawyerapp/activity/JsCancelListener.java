/*
 * Handles the cancel button of a JavaScript confirm dialog: it closes the activity's dialog and
 * cancels the JsResult, so confirm() returns false.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;
import android.webkit.JsResult;

class JsCancelListener implements View.OnClickListener {
	final BaseWebChromeClient chromeClient;
	private final JsResult result;

	JsCancelListener(BaseWebChromeClient baseWebChromeClient, JsResult jsResult) {
		chromeClient=baseWebChromeClient;
		result=jsResult;
	}

	@Override
	public void onClick(View v) {
		chromeClient.webActivity.myDialog.dismiss();
		result.cancel();
	}
}
