/*
 * One click handler for a ReplyLayout's buttons, choosing its action by the clicked view's id. The
 * send view submits the reply for logged-in users. The emoji and find-image buttons toggle the
 * shared more panel between its emoji and image sub-panels. The image button, and the first
 * opening of the image panel, create a fresh camera file path and show the picture picker.
 */
package com.dalralio.lawyerapp.widget;

import android.view.View;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;

class ReplyClickListener implements View.OnClickListener {
    final ReplyLayout layout;

    ReplyClickListener(ReplyLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The else belongs to the inner if, so the login toast appears only when the send view is
        // clicked while logged out; the switch below still runs for every click.
        if (v.getId() == this.layout.replyToView.getId()) if (MyApplication.getInstance().isLoggedIn()) {
            this.layout.submitReply();
        } else {
            CommonUtils.showShortToast(this.layout.context, "请先登录");
        }

        switch (v.getId()) {
            case R.id.reply_bq:
                if (this.layout.moreLayout.getVisibility() != View.VISIBLE) {
                    this.layout.moreLayout.setVisibility(View.VISIBLE);
                    CommonUtils.hideKeyboard(this.layout.context, v);
                    this.layout.bqLayout.setVisibility(View.VISIBLE);
                    this.layout.imageLayout.setVisibility(View.GONE);
                } else if (this.layout.moreLayout.getVisibility() == View.VISIBLE) {
                    // When the panel is already open, a tap switches to emoji. The exception is
                    // when emoji is already the only sub-panel showing; then the tap closes the
                    // whole panel.
                    if (this.layout.bqLayout.getVisibility() != View.VISIBLE || this.layout.imageLayout.getVisibility() == View.VISIBLE) {
                        this.layout.bqLayout.setVisibility(View.VISIBLE);
                        this.layout.imageLayout.setVisibility(View.GONE);
                    } else {
                        this.layout.moreLayout.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.reply_img:
                // Each tap gets a unique file name from the current millisecond count; for
                // example, 1234 gives imageDir + "1234.jpg".
                this.layout.setCameraPath(this.layout.imageDir + System.currentTimeMillis() + ".jpg");
                this.layout.showPicturePicker(this.layout.context, this.layout.getCameraPath());
                break;

            case R.id.reply_findimg:
                // Continues only when both replyUserId and replyUserName are empty.
                if (!this.layout.replyUserId.equals("") || !this.layout.replyUserName.equals("")) break;
                if (this.layout.moreLayout.getVisibility() != View.VISIBLE) {
                    this.layout.moreLayout.setVisibility(View.VISIBLE);
                    CommonUtils.hideKeyboard(this.layout.context, v);
                    this.layout.bqLayout.setVisibility(View.GONE);
                    this.layout.imageLayout.setVisibility(View.VISIBLE);
                    this.layout.setCameraPath(this.layout.imageDir + System.currentTimeMillis() + ".jpg");
                    this.layout.showPicturePicker(this.layout.context, this.layout.getCameraPath());
                } else if (this.layout.moreLayout.getVisibility() == View.VISIBLE) {
                    if (this.layout.bqLayout.getVisibility() == View.VISIBLE || this.layout.imageLayout.getVisibility() != View.VISIBLE) {
                        this.layout.bqLayout.setVisibility(View.GONE);
                        this.layout.imageLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.layout.moreLayout.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
}
