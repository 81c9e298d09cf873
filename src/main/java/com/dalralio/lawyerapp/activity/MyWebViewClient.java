/*
 * Keeps link navigation inside the WebView and keeps the activity's progress bar in step with
 * loads and errors.
 */
package com.dalralio.lawyerapp.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Class description: 浏览器客户端
 **/
class MyWebViewClient extends WebViewClient {

    final MyWebActivity activity;

    MyWebViewClient(MyWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A failed load hides the bar so it does not stay stuck at a partial value.
        activity.LoadEnd();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Records the new URL, loads it in the same view and shows the bar at zero; returning true
        // marks the navigation as handled here.
        activity.thisurl = url;
        view.loadUrl(url);
        activity.ShowLoad();
        return true;
    }
}
