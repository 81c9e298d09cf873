/*
 * Generic web page screen on the shared web base. It loads the "link" extra, logs the URL without
 * its query, and exposes a JsInterface to the page as "AndroidWebView". Each script call posts a
 * message to myWebHandler, which then finishes the screen, reloads, or starts the accident-scene
 * photo screen for a result. When loading ends the page receives the title through setTitle. A
 * photo result with code 100 is passed back through setAccidentScenePhoto.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import org.json.JSONObject;

/**
 * 通用网页：按链接（"link"）打开站内 H5 页面，页面自带标题栏，"title" 在加载完后交给页面的 setTitle。
 * 页面脚本经 "AndroidWebView" 关闭界面、要求重新加载，或带照片 JSON 打开事故现场拍照（拍完的 JSON 经 setAccidentScenePhoto 交回页面）。
 */
public class CommonActivity extends BaseWebActivity {

	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout);

		title = getIntent().getStringExtra("title");
		originalUrl = getIntent().getStringExtra("link");
		if (originalUrl == null) {
			originalUrl = "";
		}
		thisurl = originalUrl;
		String logUrl = thisurl;
		if (logUrl.indexOf('?') >= 0)
			logUrl = logUrl.substring(0, logUrl.indexOf('?'));// 去掉参数，避免token写入日志
		CommonUtils.logDebug("UrlTest", "WebCommonActivity originalUrl--" + logUrl);
		findview();

		startLoadHtml();
	}

	private void findview() {
		myWebView = (WebView) findViewById(R.id.mywebview);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		initWebViewSetting();
		initLoadView();

		myWebView.addJavascriptInterface(new JsInterface(), "AndroidWebView");
	}

	@Override
	public void loadEnd() {
		super.loadEnd();
		if (!StringUtils.isEmpty(title))
			myWebView.loadUrl("javascript:setTitle(" + JSONObject.quote(title) + ")");
	}

	private static final int handlerWhat_finish = 1;
	private static final int handlerWhat_loadAgainWeb = 2;
	private static final int handlerWhat_accidentPhoto = 3;
	private static final int requestCode_accidentPhoto = 30;

	/** 脚本接口在 WebView 的后台线程里调用，这里转到主线程 */
	Handler myWebHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case handlerWhat_finish:
				myFinish();
				break;
			case handlerWhat_loadAgainWeb:
				loadAgain();
				break;
			case handlerWhat_accidentPhoto:
				// msg.obj carries the page's JSON string unchanged to the photo screen.
				ActivityLauncher.startAccidentScenePhoto(CommonActivity.this, (String) msg.obj, requestCode_accidentPhoto);
				break;
			default:
				break;
			}
		}
	};

	public class JsInterface {

		@JavascriptInterface
		public void finishActivity() {
			myWebHandler.sendEmptyMessage(handlerWhat_finish);
		}

		@JavascriptInterface
		public void loadAgainWeb() {
			myWebHandler.sendEmptyMessage(handlerWhat_loadAgainWeb);
		}

		@JavascriptInterface
		public void startAccidentScenePhoto(String theJsonStr) {
			myWebHandler.obtainMessage(handlerWhat_accidentPhoto, theJsonStr).sendToTarget();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 30 with result code 100 and data counts; any other result leaves the page
		// untouched.
		if (requestCode == requestCode_accidentPhoto && resultCode == 100 && data != null)
			myWebView.loadUrl("javascript:setAccidentScenePhoto(" + JSONObject.quote(data.getStringExtra("jsonStr")) + ")");
	}
}
