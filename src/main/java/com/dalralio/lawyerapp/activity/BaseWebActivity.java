/*
 * A base activity that shows one WebView with a LoadTipView overlay for loading and error states.
 * myWebView and loadView must be set before startLoadHtml runs, because it uses both without null
 * checks; thisurl holds the page to load. BaseWebViewClient and BaseWebChromeClient call back into
 * the my* hooks. haveError is set by a load error and cleared by each new load, and it decides
 * whether the overlay hides when progress reaches 100.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.ReloadCallback;
import com.dalralio.lawyerapp.widget.LoadTipView;

public class BaseWebActivity extends BaseActivity implements ReloadCallback {
	protected WebView myWebView;
	protected LoadTipView loadView;// 提醒的错误显示

	protected String originalUrl = "";// 初始的链接
	protected String thisurl="";
	protected boolean haveError = false;
	
	private	WebViewClient myWebViewClient = new BaseWebViewClient(this);
	private WebChromeClient myWebChromeClient = new BaseWebChromeClient(this);

	public void initLoadView() {
		if (loadView != null) {
			loadView.setCanLoadAgain(true);
			// Registers this activity as the tip view's callback, so its retry action reaches
			// loadAgain.
			loadView.setLoadViewCallback(this);
			loadView.setEmptyCanPullRefresh(false);
			loadView.setRelevanceView(myWebView);
		}
	}

	public void initWebViewSetting() {
		if (myWebView != null) {
			WebSettings webSettings = myWebView.getSettings();
			// WebView ExtensionsWebView 拓展
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			// 允许访问 file:/// 格式文件
			webSettings.setAllowFileAccess(true);

			// 设置渲染优先级
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

			// 设置Application Caches 缓存目录
			String appCacheDir = this.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
			webSettings.setAppCacheEnabled(true); // 开启 Application
			webSettings.setAppCachePath(appCacheDir); // 设置缓存文件路径
			// 5 MiB, which is 5,242,880 bytes. When this is exceeded, BaseWebChromeClient grants
			// twice the space that is needed.
			webSettings.setAppCacheMaxSize(1024 * 1024 * 5);

			// Enable the HTML5 Database Storage
			webSettings.setDatabaseEnabled(true);
			webSettings.setDomStorageEnabled(true);
			String databasePath = getDir("databases", Context.MODE_PRIVATE).getPath();
			webSettings.setDatabasePath(databasePath);

			// 关闭WebView中缓存密码的弹框
			if (Build.VERSION.SDK_INT <= 18)
				webSettings.setSavePassword(false);
			myWebView.setHorizontalScrollBarEnabled(false);
			myWebView.requestFocus();
			myWebView.setWebViewClient(myWebViewClient);
			myWebView.setWebChromeClient(myWebChromeClient);
		}
	}

	@Override
	public void loadAgain() {
		startLoadHtml();
	}
	
	/**
	 * Hook that the chrome client calls when progress reaches 100, whether or not an error
	 * happened.
	 */
	public void loadEnd(){
		
	}

	public void startLoadHtml() {
		// Cleared before each load so that an earlier error does not keep the overlay visible.
		haveError = false;
		loadView.showLoading();
		myWebView.loadUrl(thisurl);
	}

	public void myReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		haveError = true;
		try {
			myWebView.stopLoading();
			// A blank page replaces the WebView's own error page, and the tip shows the error code
			// in parentheses after the message.
			myWebView.loadUrl("about:blank");
		} catch (Exception e) {
		}
		loadView.showTipWithIcon(getString(R.string.get_data_fail) + "(" + errorCode + ")", R.drawable.load_error);
	}

	public boolean myShouldOverrideUrlLoading(WebView view, String url) {
		// Every ordinary link becomes thisurl and loads through startLoadHtml, so the overlay
		// appears and the back key sees the new page. Returning true stops the WebView from
		// loading the link itself.
		thisurl=url;
		startLoadHtml();
		return true;
	}

	public void myReceivedTitle(String title) {
		
	}

	Dialog myDialog;

	public void myFinish() {
		if (myDialog != null && myDialog.isShowing())
			myDialog.dismiss();
		finishActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (originalUrl.contains(thisurl)) {
				myFinish();
				return true;
			} else {
				myWebView.loadUrl("javascript:goBack()");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
