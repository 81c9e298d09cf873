/*
 * Opens the contract signing page in a WebView and connects the page's script to the activity
 * through a bridge named "AndroidWebView". Bridge calls are only turned into Handler messages, so
 * the work they trigger runs on the main thread. finishSign sets result 100, which
 * ContractDetailActivity checks for its request code 65. After each load ends, a non-empty title
 * is passed to the page's setTitle function.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import org.json.JSONObject;

public class ContractWebActivity extends BaseWebActivity{

	private String title="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout);

		title = getIntent().getStringExtra("title");
		
		// originalUrl and thisurl are inherited fields. startLoadHtml is expected to load thisurl.
		originalUrl = getIntent().getStringExtra("link");
		thisurl = originalUrl;
		// Strips the query before logging: "page.html?token=x&id=y" is logged as "page.html".
		String logUrl = thisurl;
		if(logUrl != null && logUrl.indexOf('?') >= 0)
			logUrl = logUrl.substring(0, logUrl.indexOf('?'));//去掉参数，避免token写入日志
		CommonUtils.logDebug("UrlTest", "WebCommonActivity originalUrl--"+logUrl);
		findview();
		
		startLoadHtml();
	}
	
	private void findview(){
		myWebView = (WebView) findViewById(R.id.mywebview);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		initWebViewSetting();
		initLoadView();
		
		// Page scripts call the JsInterface methods under this name, for example
		// AndroidWebView.finishSign().
		myWebView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
	}
	
	@Override
	public void loadEnd() {
		super.loadEnd();
		if(!StringUtils.isEmpty(title))
			myWebView.loadUrl("javascript:setTitle("+ JSONObject.quote(title)+")");
	}
	
	/**
	 * Created during field setup on the main thread. JavascriptInterface methods run on the
	 * WebView's own background thread, so they post here instead of touching the UI themselves.
	 */
	Handler myWebHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case handlerWhat_finish:
				myFinish();
				break;
			case handlerWhat_setPawAgain:
				ActivityLauncher.startSignPassword(ContractWebActivity.this);
				break;
			// Result 100 tells ContractDetailActivity that signing finished, and it passes the
			// same result on to its caller.
			case handlerWhat_finishSign:
				setResult(100);
				myFinish();
				break;	
			case handlerWhat_loadAgainWeb:
				CommonUtils.logDebug("myWebHandler", "handlerWhat_loadAgainWeb");
				loadAgain();
				break;
			default:
				break;
			}
		}
		
	};
	
	
	/**
	 * These codes must match the cases in myWebHandler, or a bridge call falls through to default
	 * and does nothing.
	 */
	private final int handlerWhat_finish= 1;
	private final int handlerWhat_setPawAgain= 2;
	private final int handlerWhat_finishSign= 3;
	private final int handlerWhat_loadAgainWeb= 4;
	
	public class JsInterface {
		private Context mContext;
		
		public JsInterface(Context context) {
			mContext = context;
		}
		
		@JavascriptInterface
		public void finishActivity(){
			myWebHandler.sendEmptyMessage(handlerWhat_finish);
		}
		
		@JavascriptInterface
		public void setPawAgain(){
			myWebHandler.sendEmptyMessage(handlerWhat_setPawAgain);
		}
		
		@JavascriptInterface
		public void finishSign(){
			myWebHandler.sendEmptyMessage(handlerWhat_finishSign);
		}
		
		@JavascriptInterface
		public void loadAgainWeb(){
			myWebHandler.sendEmptyMessage(handlerWhat_loadAgainWeb);
		}
		
	}
}
