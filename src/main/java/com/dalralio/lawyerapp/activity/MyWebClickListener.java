/*
 * Handles the bottom bar's back, forward and refresh buttons, telling them apart by view id and
 * driving the activity's WebView.
 */
package com.dalralio.lawyerapp.activity;

import android.view.View;

import com.dalralio.lawyerapp.R;

class MyWebClickListener implements View.OnClickListener {

    final MyWebActivity activity;

    MyWebClickListener(MyWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.goback:
                // Back moves only when history exists.
                if (activity.myWebView.canGoBack()) {
                    activity.myWebView.goBack();
                }
                break;
            case R.id.goforward:
                activity.myWebView.goForward();
                break;
            case R.id.refresh:
                // The bar is reset to zero before reloading, so it is visible until the chrome
                // client reports new progress.
                activity.ShowLoad();
                activity.myWebView.reload();
                break;
            default:
                break;
        }
    }
}
