/*
 * Dialog button handler that turns filePath into a file URI, passes it to ReplyLayout.startCamera,
 * then dismisses the dialog.
 */
package com.dalralio.lawyerapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;

class OpenFileListener implements View.OnClickListener {
    final ReplyLayout layout;
    private final Dialog dialog;
    private final Context context;
    private final String filePath;

    OpenFileListener(ReplyLayout layout, String filePath, Context context, Dialog dialog) {
        this.layout = layout;
        this.filePath = filePath;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Uri uriPath = Uri.parse("file://" + this.filePath);
        ReplyLayout.startCamera(this.context, uriPath);
        this.dialog.dismiss();
    }
}
