/*
 * Maps seek-bar movement to a playback position. Each progress change is converted into
 * milliseconds in pendingPosition, and releasing the bar seeks there if an item is current.
 */
package com.dalralio.lawyerapp.utils;

import android.widget.SeekBar;

class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final AudioPlayer owner;
    int pendingPosition;

    SeekBarListener(AudioPlayer audioplayer) {
        owner = audioplayer;
    }

    public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // For example, progress 25 of max 100 on a 200000 ms track gives 50000. The fromUser flag
        // is not checked, so setProgress calls from ProgressHandler also update this value; only a
        // release seeks.
        pendingPosition = (int) ((i / (double) seekbar.getMax()) * owner.mediaPlayer.getDuration());
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
        if (owner.currentItem != null)
            owner.mediaPlayer.seekTo(pendingPosition);
    }
}
