package com.dalralio.lawyerapp.widget;

import android.text.Editable;
import android.text.TextWatcher;

class ReplyTextWatcher implements TextWatcher {
    final ReplyLayout layout;

    ReplyTextWatcher(ReplyLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting the "@name:" prefix drops the reply target, so the reply goes to the post.
        if (!this.layout.replyUserName.equals("")
                && !s.toString().contains("@" + this.layout.replyUserName + ":")) {
            this.layout.clearReplyTarget();
        }
    }
}
