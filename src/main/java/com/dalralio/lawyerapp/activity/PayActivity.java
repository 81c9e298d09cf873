/*
 * Loads a payment page in a WebView by POSTing the "payinfo" extra to the "link" extra, and tracks
 * load progress in a bar. The WebViewClient keeps navigation inside the WebView, skips URLs
 * containing "intent:", cancels on SSL errors and hides the bar on load errors. The chrome client
 * feeds the bar with load progress. findview must run before GetIntent, because GetIntent posts
 * through myWebView.
 */
package com.dalralio.lawyerapp.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.widget.TopBarView;

public class PayActivity extends BaseActivity{
	WebView myWebView;
	private TopBarView top;
	/**
	 * Current page URL, updated on each navigation handled inside the WebView.
	 */
	String thisurl;
	private String payinfo;
    private ProgressBar load_progress;
    private ImageView goback, refresh, goforward;
    private RelativeLayout rl_foot;
    private String title="";
    private WebViewClient myWebViewClient = new WebViewClient() {
		@Override
		 public void onReceivedError(WebView view, int errorCode,
                 String description, String failingUrl) {
             LoadEnd();
     	}
		
		 @Override
         public void onReceivedSslError(WebView view, SslErrorHandler handler,
                 SslError error) {
             // Cancelling stops the load instead of proceeding past the certificate error.
             handler.cancel();         
         }
		 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CommonUtils.logError("", "shouldOverrideUrlLoading-----"+url);
			if(!url.contains("intent:")){
				thisurl = url;
				view.loadUrl(url);
				ShowLoad();
			}
			// Returning true stops the WebView from loading the URL itself, so only the explicit
			// loadUrl above navigates, and "intent:" URLs are consumed without loading.
			return true;
		}
    };
    
    private void GetIntent(){
    	// Calling trim makes "link" and "payinfo" required extras; without one of them this line
    	// throws.
    	thisurl = getIntent().getStringExtra("link").trim();
    	payinfo = getIntent().getStringExtra("payinfo").trim();
    	title = getIntent().getStringExtra("title");
    	// Sends payinfo as the POST body, encoded with the platform default charset by getBytes().
    	myWebView.postUrl(thisurl, payinfo.getBytes());
    }

    final void LoadEnd(){
    	load_progress.setVisibility(View.GONE);
    }
    
    final void LoadIng(int newProgress){
        // Example: 45 shows the bar at 45; 100 or more hides it; a negative value changes nothing.
        if (newProgress >= 0 && newProgress < 100) {
        	load_progress.setProgress(newProgress);
        	load_progress.setVisibility(View.VISIBLE);
        	} else if (newProgress >= 100) {
    			LoadEnd();
            }
    }
    
    final void ShowLoad(){
    	// Resetting to 0 keeps the previous page's progress from showing while the new load
    	// starts.
    	load_progress.setProgress(0);
    	load_progress.setVisibility(View.VISIBLE);
    }
    
    private WebChromeClient myWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LoadIng(newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
    };
    
    private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};
    
    /**
	 * 触发物理按键，返回上一层
	 */
     @Override 
     public boolean onKeyDown(int keyCode, KeyEvent event) {
             // The back key closes the activity rather than stepping back through WebView history.
             if (keyCode == KeyEvent.KEYCODE_BACK) { 
            	 finishActivity();
                 return true; 
             } 
             return super.onKeyDown(keyCode, event); 
     }

     /**
 	 * 设置View点击监听器
 	 */
 	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

 		@Override
 		public void onClick(View v) {

 			switch (v.getId()) {
 			case R.id.refresh:
 				ShowLoad();
 				myWebView.reload();
 				break;
 			case R.id.goback:
 				// Back is taken only when history exists; forward is called without a check.
 				if(myWebView.canGoBack())
 				myWebView.goBack();
 				break;

 			case R.id.goforward:
 				myWebView.goForward();
 				break;
 			}
 		}
 	};

 	@Override
 	protected void onDestroy() {
 		// Passing true also clears the cache files on disk.
 		myWebView.clearCache(true);
 		super.onDestroy();
 	}
     
    private void findview(){
    	top = (TopBarView) findViewById(R.id.top_view);
    	top.getIv_left().setVisibility(View.VISIBLE);
    	top.setLeftImgVListener(backClickListener);
    	top.setTitle("支付宝支付");
    	
        load_progress = (ProgressBar) findViewById(R.id.load_progress);
        // A maximum of 100 matches the 0 to 100 scale that onProgressChanged reports.
        load_progress.setMax(100);
        load_progress.setProgress(0);
        
        goback = (ImageView) findViewById(R.id.goback);
		refresh = (ImageView) findViewById(R.id.refresh);
		goforward = (ImageView) findViewById(R.id.goforward);
		
		myWebView = (WebView) findViewById(R.id.mywebview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setWebViewClient(myWebViewClient);
        myWebView.setWebChromeClient(myWebChromeClient);
        
        goback.setOnClickListener(viewOnClickListener);
 		refresh.setOnClickListener(viewOnClickListener);
 		goforward.setOnClickListener(viewOnClickListener);
 		
 		rl_foot = (RelativeLayout) findViewById(R.id.rl_foot);
 		// The footer holding the back, refresh and forward buttons starts hidden.
 		rl_foot.setVisibility(View.GONE);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweb);
		
		// Views and WebView clients must be set up before GetIntent starts the POST.
		findview();
		GetIntent();
	}
}
