/*
 * Timer-thread tick that asks the owner's handler to refresh progress. It does so only while a
 * track is playing and the user isn't holding the seek bar, so a drag in progress isn't
 * overwritten. Views are touched only through the handler.
 */
package com.dalralio.lawyerapp.utils;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
    final AudioPlayer owner;

    ProgressTimerTask(final AudioPlayer audioplayer) {
        owner = audioplayer;
    }

    public void run() {
        if (owner.mediaPlayer != null && owner.currentItem != null
                && owner.mediaPlayer.isPlaying()
                && !owner.currentItem.seekBar.isPressed()) {
            owner.handler.sendEmptyMessage(0);
        }
    }
}
