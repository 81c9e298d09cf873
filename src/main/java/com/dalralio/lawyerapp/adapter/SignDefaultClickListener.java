/*
 * Reports a tap on a sign row to the adapter's callback as a set-default request for that row's
 * position; when no callback was given, the tap does nothing.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

/**
 * 设置默认项的点击监听
 */
class SignDefaultClickListener implements View.OnClickListener {
    private final int position;
    final SignAdapter adapter;

    SignDefaultClickListener(SignAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.setDefault(position);
        }
    }
}
