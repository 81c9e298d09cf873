/*
 * Hosts a web page on the shared web base activity, starting at the "link" extra, or an empty
 * string when it is absent. The top bar shows the "title" extra, or, when that is empty, the
 * page's own title once it arrives.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.dalralio.lawyerapp.widget.TopBarView;

/**
 * 问答页面（提问、受邀回答、我的回答、我的问答）：按链接（"link"）打开，
 * 顶部标题用 "title"，没有时用网页自己的标题；返回先回到上一页，到了第一页才关闭。
 */
public class AskActivity extends BaseWebActivity {

	private TopBarView top;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_web);

		title = getIntent().getStringExtra("title");
		originalUrl = getIntent().getStringExtra("link");
		if (originalUrl == null) {
			originalUrl = "";
		}
		// Both URL fields are set before findview and startLoadHtml run.
		thisurl = originalUrl;
		findview();

		startLoadHtml();
	}

	private void findview() {
		top = (TopBarView) findViewById(R.id.top_view);
		top.setTitle(title);
		top.setLeftImgVListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow sends a synthetic back key through onKeyDown, so it gets the same
				// handling as the hardware back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		myWebView = (WebView) findViewById(R.id.mywebview);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		initWebViewSetting();
		initLoadView();
	}

	@Override
	public void myReceivedTitle(String pageTitle) {
		// A title from the intent always wins, and an empty page title never replaces what is
		// shown.
		if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(pageTitle)) {
			top.setTitle(pageTitle);
		}
	}
}
