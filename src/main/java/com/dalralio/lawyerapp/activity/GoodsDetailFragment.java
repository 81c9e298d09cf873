/*
 * Shows one web page inside a WebView, with a progress bar above it. The tab number given to the
 * constructor chooses the page in onCreateView: 1 loads GoodsDetailActivity.goodsimgtexturl and 2
 * loads goodsspecurl. findview resets the bar and calls initWebView, which sets up JavaScript and
 * attaches both clients. Progress callbacks go through LoadIng, which shows the bar below 100 and
 * hides it at 100 or above; a load error also hides it. JavaScript alert and confirm calls appear
 * as app dialogs built by DialogUtils, and links stay inside this WebView, except tel: links,
 * which open the dialer.
 */
package com.dalralio.lawyerapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.DialogUtils;

/**
 * 商品详情默认界面
 */
@SuppressLint("ValidFragment")
public class GoodsDetailFragment extends Fragment {
	/**
	 * Any tab value other than 1 or 2 leaves thisurl unset when onCreateView loads it.
	 */
	public GoodsDetailFragment(int tab) {
		this.tab = tab;
	}

	private void findview(View v) {
		load_progress = (ProgressBar) v.findViewById(R.id.load_progress);
		// The bar runs from 0 to 100, the same scale WebChromeClient uses for its progress values.
		load_progress.setMax(100);
		load_progress.setProgress(0);
		initWebView(v);
	}

	public int tab = -1;
	private ProgressBar load_progress;
	private WebView myWebView;
	/**
	 * Holds the most recent URL: onCreateView sets it first, and shouldOverrideUrlLoading
	 * overwrites it on each navigation.
	 */
	String thisurl;
	/**
	 * Shared by the alert and confirm handlers, which each dismiss a dialog still showing before
	 * they build a new one, so only one JavaScript dialog is on screen at a time.
	 */
	Dialog myDialog;

	private void initWebView(View v) {
		myWebView = (WebView) v.findViewById(R.id.mywebview);
		WebSettings ws = myWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
		ws.setPluginsEnabled(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		myWebView.requestFocus();
		myWebView.setWebViewClient(myWebViewClient);
		myWebView.setWebChromeClient(myWebChromeClient);
	}

	private WebChromeClient myWebChromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			View thisview = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_tv, null);
			TextView tv_tishi = (TextView) thisview.findViewById(R.id.tv_tishi);
			tv_tishi.setText(message);
			myDialog = DialogUtils.showDialog(thisview, getActivity(), false,
					"提示", false, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							// The page's script waits until the JsResult is answered; returning
							// true tells WebView that this app shows the dialog itself.
							result.confirm();
						}
					});
			myDialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			View thisview = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_tv, null);
			TextView tv_tishi = (TextView) thisview.findViewById(R.id.tv_tishi);
			tv_tishi.setText(message);
			myDialog = DialogUtils.showDialog(thisview, getActivity(), "提示",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							// The first button answers confirm() in the page with true.
							result.confirm();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
							// The second button answers confirm() in the page with false.
							result.cancel();
						}
					});
			myDialog.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LoadIng(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	};

	final void LoadEnd() {
		load_progress.setVisibility(View.GONE);
	}

	final void LoadIng(int num) {

		// For example, 45 sets the bar to 45 and shows it, 100 hides it, and a negative value
		// changes nothing.
		if (num >= 0 && num < 100) {
			load_progress.setProgress(num);
			load_progress.setVisibility(View.VISIBLE);
		} else if (num >= 100) {
			LoadEnd();
		}
	}

	final void ShowLoad() {
		load_progress.setProgress(0);
		load_progress.setVisibility(View.VISIBLE);
	}

	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the bar so that it does not stay on screen after a failed load.
			LoadEnd();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load of any page whose certificate check failed.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			thisurl = url;

			// tel: links open the dialer through ACTION_DIAL. Any other URL loads in this same
			// WebView and resets the bar to 0. Returning true keeps WebView from also handling the
			// URL itself.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else {
				view.loadUrl(url);
				ShowLoad();

			}
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.goods_detail_fragment, null);
		findview(v);
		if (tab == 1) {
			// Read when the view is created, so the static URL has to be set before the pager
			// creates this page.
			thisurl = GoodsDetailActivity.goodsimgtexturl;
		}
		if (tab == 2) {
			thisurl = GoodsDetailActivity.goodsspecurl;
		}
		myWebView.loadUrl(thisurl);

		return v;

	}

}
