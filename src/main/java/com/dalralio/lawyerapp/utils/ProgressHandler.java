/*
 * Runs on the handler's thread when the timer task signals, and moves the current item's seek bar
 * and time label to the player's position.
 */
package com.dalralio.lawyerapp.utils;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
    final AudioPlayer owner;

    ProgressHandler(AudioPlayer audioplayer) {
        owner = audioplayer;
    }

    public void handleMessage(Message message) {
        if (owner.currentItem != null) {
            int i = owner.mediaPlayer.getCurrentPosition();
            int j = owner.mediaPlayer.getDuration();
            // Nothing is updated until the duration is positive, which keeps a zero or negative
            // divisor out of the ratio.
            if (j > 0) {
                // The position is scaled to the bar's range. For example, 30000 of 120000 ms on a
                // bar with max 100 gives 25, and the label reads "0:30".
                int k = (int) ((i / (double) j) * owner.currentItem.seekBar.getMax());
                owner.currentItem.seekBar.setProgress(k);
                owner.currentItem.timeText.setText(CommonUtils
                        .formatDuration(i));
            }
        }
    }
}
