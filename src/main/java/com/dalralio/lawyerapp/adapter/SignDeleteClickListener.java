/*
 * Reports a tap on a row's delete icon to the adapter's callback with the row position; when no
 * callback is set, the tap does nothing.
 */
package com.dalralio.lawyerapp.adapter;

import android.view.View;

class SignDeleteClickListener implements View.OnClickListener {
    private final int position;
    final SignAdapter adapter;

    SignDeleteClickListener(SignAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.deleteItem(position);
        }
    }
}
