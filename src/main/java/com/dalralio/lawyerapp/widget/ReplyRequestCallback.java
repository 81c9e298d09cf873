/*
 * Handles the server's answer to a reply that a ReplyLayout submitted. onComplete acts only on
 * request code 99. It closes the loading dialog, then checks for a trimmed, case-insensitive
 * "success" result. Success refreshes the hosting activity named by formWho and clears the input;
 * any other result shows the server's reason. Errors always show toasts, and an
 * ApiUnknownException also shows a message dialog.
 */
package com.dalralio.lawyerapp.widget;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.activity.DiscussionContentActivity;
import com.dalralio.lawyerapp.activity.ThemePKActivity;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReplyRequestCallback implements ApiCallback {
    final ReplyLayout layout;

    ReplyRequestCallback(ReplyLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onComplete(String response, int requestCode) {
        if (99 == requestCode) {
            CommonUtils.dismissLoadingDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("result").trim().equalsIgnoreCase("success")) {
                    // formWho names the activity that hosts the layout, and the layout's context
                    // is cast to that activity, so the two must agree.
                    if (this.layout.formWho.equals("DiscussionContentActivity")) {
                        ((DiscussionContentActivity) this.layout.context).RelpyRefresh();
                    } else if (this.layout.formWho.equals("ThemePKActivity")) {
                        ((ThemePKActivity) this.layout.context).RelpyRefresh();
                    }
                    CommonUtils.showShortToast(this.layout.context, this.layout.context.getString(R.string.topic_replysuccess_string));
                    this.layout.replyEdit.setText("");
                } else {
                    CommonUtils.showShortToast(this.layout.context, jsonObject.optString("reason"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.showShortToast(this.layout.context, this.layout.context.getString(R.string.topic_replyerror_string));
            }
        }
    }

    @Override
    public void onError(Exception ex, int requestCode) {
        // Every error shows two toasts in a row: this fixed one, then one chosen by the exception
        // type.
        CommonUtils.showShortToast(this.layout.context, "访问失败");
        if (ex instanceof ApiErrorException)
            CommonUtils.showShortToast(this.layout.context, this.layout.context.getString(R.string.not_network));
        else {
            CommonUtils.showShortToast(this.layout.context, this.layout.context.getString(R.string.link_fall));
        }
        // ApiUnknownException also gets a dialog with its own message, on top of the toasts.
        if ((ex instanceof ApiUnknownException))
            DialogUtils.showMessageDialog(this.layout.context, ex.getMessage());
    }
}
