/*
 * Click handler for a dialog button. It calls ReplyLayout.startImagePick with the stored context
 * and then dismisses the dialog, so the pick is launched before the dialog closes.
 */
package com.dalralio.lawyerapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

class ClearDraftListener implements View.OnClickListener {
    final ReplyLayout layout;
    private final Dialog dialog;
    private final Context context;

    ClearDraftListener(ReplyLayout layout, Context context, Dialog dialog) {
        this.layout = layout;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ReplyLayout.startImagePick(this.context);
        this.dialog.dismiss();
    }
}
