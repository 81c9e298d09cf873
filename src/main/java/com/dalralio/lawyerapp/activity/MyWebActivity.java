/*
 * Shows a web page in an embedded WebView, taking the URL, the top-bar title and whether to show a
 * bottom back/refresh/forward bar from intent extras. Separate client and listener classes keep a
 * reference to this activity and reach back into it: they call LoadIng, LoadEnd and ShowLoad to
 * drive the progress bar and use myWebView and thisurl directly. onCreate must read the intent
 * before findview, which uses title and showBottomBar, and findview must run before loadUrl
 * because it assigns myWebView.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.widget.TopBarView;

public class MyWebActivity extends Activity {

    WebView myWebView;
    private ImageView goback, refresh, goforward;
    private RelativeLayout rl_foot;
    private ProgressBar load_progress;
    private TopBarView top;
    /**
     * Current URL; MyWebViewClient overwrites it each time a link is followed inside the view.
     */
    String thisurl;
    private String title = "";
    // 是否显示浏览器底部固定导航栏
    private boolean showBottomBar = true;

    /**
     * Created during field initialization, before onCreate runs; the clients only store the
     * activity reference at that point.
     */
    private WebViewClient myWebViewClient = new MyWebViewClient(this);

    private WebChromeClient myWebChromeClient = new MyWebChromeClient(this);

    private View.OnClickListener viewOnClickListener = new MyWebClickListener(this);

    private View.OnClickListener backClickListener = new MyWebBackClickListener(this);

    private void GetIntent() {
        thisurl = getIntent().getStringExtra("link");
        title = getIntent().getStringExtra("title");
        // A missing title extra yields null, which replaces the empty default; a missing
        // showBottomBar extra leaves the bar shown.
        showBottomBar = getIntent().getBooleanExtra("showBottomBar", true);
    }

    final void LoadEnd() {
        load_progress.setVisibility(View.GONE);
    }

    /**
     * Values 0 to 99 show the bar at that value, 100 or more hides it, and negatives are ignored;
     * for example, 42 shows the bar at 42.
     */
    final void LoadIng(int loadinged) {
        if (loadinged >= 0 && loadinged < 100) {
            load_progress.setProgress(loadinged);
            load_progress.setVisibility(View.VISIBLE);
        } else if (loadinged >= 100) {
            LoadEnd();
        }
    }

    final void ShowLoad() {
        load_progress.setProgress(0);
        load_progress.setVisibility(View.VISIBLE);
    }

    private void findview() {
        top = (TopBarView) findViewById(R.id.top_view);
        top.setLeftImgVListener(backClickListener);
        top.setTitle(title);

        rl_foot = (RelativeLayout) findViewById(R.id.rl_foot);
        if (showBottomBar) {
            rl_foot.setVisibility(View.VISIBLE);
        } else {
            rl_foot.setVisibility(View.GONE);
        }
        load_progress = (ProgressBar) findViewById(R.id.load_progress);
        // A max of 100 matches the 0 to 100 scale of WebChromeClient progress reports.
        load_progress.setMax(100);
        load_progress.setProgress(0);
        goback = (ImageView) findViewById(R.id.goback);
        refresh = (ImageView) findViewById(R.id.refresh);
        goforward = (ImageView) findViewById(R.id.goforward);
        myWebView = (WebView) findViewById(R.id.mywebview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(myWebViewClient);
        myWebView.setWebChromeClient(myWebChromeClient);

        goback.setOnClickListener(viewOnClickListener);
        refresh.setOnClickListener(viewOnClickListener);
        goforward.setOnClickListener(viewOnClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myweb);

        GetIntent();

        findview();

        myWebView.loadUrl(thisurl);
    }

    @Override
    protected void onDestroy() {
        myWebView.clearCache(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isTrue = false;
        // The back key first walks WebView history; the default handling runs only when there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            isTrue = true;
        } else {
            isTrue = super.onKeyDown(keyCode, event);
        }
        return isTrue;
    }
}
