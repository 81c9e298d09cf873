/*
 * Passes WebView page events to its BaseWebActivity. Full progress hides the tip view unless an
 * error was recorded, and titles go to myReceivedTitle. JavaScript alert and confirm calls become
 * app dialogs stored in the activity's myDialog, so only one shows at a time. The listener classes
 * settle the JsResult when a button is pressed.
 */
package com.dalralio.lawyerapp.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.DialogUtils;

class BaseWebChromeClient extends WebChromeClient{
	final BaseWebActivity webActivity;
	BaseWebChromeClient(BaseWebActivity baseWebActivity) {
		webActivity=baseWebActivity;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress can reach 100 after an error too. loadEnd is still called then, but the error
		// tip stays visible.
		if (newProgress >= 100) {
			if (!webActivity.haveError&&webActivity. loadView != null)
				webActivity.loadView.hide();
			webActivity.loadEnd();
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Closes any dialog already shown before myDialog is replaced, so the old one is not left
		// on screen.
		if (webActivity. myDialog != null && webActivity. myDialog.isShowing())
			webActivity. myDialog.dismiss();
		View dialogview = LayoutInflater.from(webActivity).inflate(R.layout.dialog_tv, null);
		TextView tv_tishi = (TextView) dialogview.findViewById(R.id.tv_tishi);
		tv_tishi.setText(message);
		webActivity. myDialog = DialogUtils.createDialog(dialogview, webActivity, false, "提示", false, new JsAlertClickListener(this,result));
				
		webActivity. myDialog.show();
		// Returning true means the WebView shows no dialog of its own. The page's script waits
		// until the listener confirms the JsResult.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		if (webActivity. myDialog != null && webActivity. myDialog.isShowing())
			webActivity. myDialog.dismiss();
		View dialogview = LayoutInflater.from(webActivity).inflate(R.layout.dialog_tv, null);
		TextView tv_tishi = (TextView) dialogview.findViewById(R.id.tv_tishi);
		tv_tishi.setText(message);
		// OK confirms and cancel cancels, so the page's confirm() returns true or false.
		webActivity. myDialog = DialogUtils.createDialog(dialogview, webActivity, "提示", new JsConfirmOkListener(this,result), new JsCancelListener(this,result));
		webActivity. myDialog.show();
		return true;
	}

	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the requested size: for example, 3 MB needed gives a 6 MB quota.
		quotaUpdater.updateQuota(spaceNeeded * 2);
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		webActivity.myReceivedTitle(title);
	}
	
}
