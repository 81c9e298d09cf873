/*
 * Retry click handler. It puts the LoadTipView into its loading state first, then asks
 * loadViewCallback to load again.
 */
package com.dalralio.lawyerapp.widget;

import android.view.View;

class LoadTipRetryListener implements View.OnClickListener {
    final LoadTipView view;

    LoadTipRetryListener(LoadTipView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        this.view.showLoading();
        this.view.loadViewCallback.loadAgain();
    }
}
