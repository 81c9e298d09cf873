/*
 * Sends WebView navigation and errors to BaseWebActivity. Phone links open the dialer, about:blank
 * loads normally, and any other link is loaded through the activity's myShouldOverrideUrlLoading.
 * SSL errors cancel the load.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralio.lawyerapp.utils.CommonUtils;

class BaseWebViewClient extends WebViewClient{
	final BaseWebActivity webActivity;
	BaseWebViewClient(BaseWebActivity baseWebActivity) {
		webActivity=baseWebActivity;
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		CommonUtils.logDebug("UrlTest", "onReceivedError--errorCode：" + errorCode +" description:"+description);
		webActivity. myReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		CommonUtils.logDebug("UrlTest", "onReceivedSslError");
		// Cancelling aborts the page. The WebView may then report a load error, which would show
		// the error tip.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		CommonUtils.logDebug("UrlTest", "BaseWebActivity shouldOverrideUrlLoading--" + url);
		if (url.equals("about:blank")) {
			// The WebView loads about:blank itself. myReceivedError loads this page after an
			// error.
			return false;
		} else if (url.startsWith("tell:") || url.startsWith("tel:")) {
			// "tell:" is changed to "tel:", so "tell:123" opens the dialer with 123 without
			// calling.
			url = url.replace("tell:", "tel:");
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			webActivity.startActivity(intent);
			return true;
		} else {
			return webActivity.myShouldOverrideUrlLoading(view, url);
		}
	}
	
}
