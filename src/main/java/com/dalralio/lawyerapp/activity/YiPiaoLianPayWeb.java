/*
 * Shows a web page named by the "link" intent extra inside a WebView, under a top bar titled from
 * the "title" extra and over a progress bar. onCreate reads the extras, wires the views and
 * clients in findview, then loads the link. The two web clients keep the bar in step with loading
 * and send every followed link back into the same view. The back key and the left bar icon walk
 * the page history, while the right "关闭" text closes the screen.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.widget.TopBarView;

public class YiPiaoLianPayWeb extends Activity {
	WebView myWebView;
	/**
	 * Starts as the "link" extra and is overwritten with each link the page follows, so it holds
	 * the last requested address.
	 */
	String thisurl;
	private ProgressBar load_progress;
	private String title="";
	private TopBarView top;
	
	private void GetIntent() {
		thisurl = this.getIntent().getStringExtra("link");
		title = this.getIntent().getStringExtra("title");
	}
	
	final void LoadEnd() {
		load_progress.setVisibility(View.GONE);
	}

	/**
	 * Maps WebView progress to the bar: 0 to 99 sets and shows it, 100 or more hides it through
	 * LoadEnd, and a negative value changes nothing.
	 */
	final void LoadIng(int i) {
		if (i >= 0 && i < 100) {
			load_progress.setProgress(i);
			load_progress.setVisibility(View.VISIBLE);
		} else if (i >= 100) {
			LoadEnd();

		}
	}

	/**
	 * Shows an empty bar as soon as a followed link starts loading, before any progress callback
	 * arrives.
	 */
	final void ShowLoad() {
		load_progress.setProgress(0);
		load_progress.setVisibility(View.VISIBLE);

	}

	private void findview() {
		top=(TopBarView) findViewById(R.id.top_view);
		top.getIv_left().setVisibility(View.VISIBLE);
		top.setLeftImgVListener(backClickListener);
		
		top.getTv_right().setVisibility(View.VISIBLE);
		top.getTv_right().setText("关闭");
		top.getTv_right().setOnClickListener(closeClickListener);
		
		top.setTitle(title);
		load_progress = (ProgressBar) findViewById(R.id.load_progress);
		load_progress.setMax(100);
		load_progress.setProgress(0);
		myWebView = (WebView) findViewById(R.id.mywebview);
		myWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
		myWebView.setWebViewClient(myWebViewClient);
		myWebView.setWebChromeClient(myWebChromeClient);
	}
	private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A failed load hides the bar the same way a finished one does.
			LoadEnd();
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling the handler stops loading a page whose certificate check failed.
			handler.cancel() ;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView rather
			// than handing it to another app.
			thisurl = url;
			view.loadUrl(url);
			ShowLoad();
			return true;// 返回true,代表事件已处理,事件流到此终止
		}
	};
	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
			LoadIng(newProgress);
		}

		public void onReceivedTitle(WebView view, String title) {

			super.onReceivedTitle(view, title);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findview looks up views, and GetIntent must run first
		// because findview puts the title on the top bar.
		this.setContentView(R.layout.yipiaolian_pay_web);
		GetIntent();
		findview();

		CommonUtils.logDebug("aaa", thisurl+"----YiPiaoLianPayWeb");
		
		// Runs after findview has installed the clients, so the first page already drives the
		// progress bar.
		myWebView.loadUrl(thisurl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history while any exists; otherwise the default key handling
		// applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// With no history left this icon does nothing, unlike the back key, which then falls
			// through to the default handling.
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			}
			
		}
	};
	
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
}
