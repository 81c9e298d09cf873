/*
 * Forwards page load progress from the WebView to the activity's progress bar; received titles go
 * only to the default handler and are not shown in the top bar.
 */
package com.dalralio.lawyerapp.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Class description: 浏览器Chrome客户端
 **/
class MyWebChromeClient extends WebChromeClient {

    final MyWebActivity activity;

    MyWebChromeClient(MyWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int loadindex) {
        // A report of 100 hides the bar through LoadIng.
        activity.LoadIng(loadindex);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
