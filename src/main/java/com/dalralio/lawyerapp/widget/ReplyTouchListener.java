/*
 * Touch handler for the reply input. When the finger lifts, it hides the more panel if it is open
 * and brings up the keyboard.
 */
package com.dalralio.lawyerapp.widget;

import android.view.MotionEvent;
import android.view.View;

import com.dalralio.lawyerapp.utils.CommonUtils;

class ReplyTouchListener implements View.OnTouchListener {
    final ReplyLayout layout;

    ReplyTouchListener(ReplyLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.layout.moreLayout.getVisibility() == View.VISIBLE)
                this.layout.moreLayout.setVisibility(View.GONE);
            CommonUtils.showKeyboard(this.layout.context, v);
        }
        // Returning false leaves the event to the view's own handling, so focus and cursor
        // placement still work.
        return false;
    }
}
