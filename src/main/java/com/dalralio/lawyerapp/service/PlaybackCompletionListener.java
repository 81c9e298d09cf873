/*
 * Passes the media player's end-of-track event on to the music service's listener. When no
 * listener is set, the completion is ignored.
 */
package com.dalralio.lawyerapp.service;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements android.media.MediaPlayer.OnCompletionListener {
    final MusicService service;

    PlaybackCompletionListener(MusicService musicservice) {
        service = musicservice;
    }

    public void onCompletion(MediaPlayer mediaplayer) {
        if (service.listener != null)
            service.listener.PlayEnd();

    }
}
