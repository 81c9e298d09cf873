/*
 * Self-rescheduling one-second tick that sends message 24 to the UI handler so the listener side
 * can refresh playback progress.
 */
package com.dalralio.lawyerapp.service;

class ProgressRunnable implements Runnable {
    final MusicService service;

    ProgressRunnable(MusicService musicService) {
        service = musicService;
    }

    public void run() {
        if (service.running) {
            if (service.mediaPlayer != null && service.mediaPlayer.isPlaying()) {
                int i = service.mediaPlayer.getCurrentPosition();
                // A position of 0 sends nothing, so no update goes out before playback has
                // actually moved.
                if (service.listener != null && i != 0)
                    service.uiHandler.sendEmptyMessage(24);
                // The runnable posts itself again only while running is set and the player is
                // playing. The loop ends on its own after a pause or stop, and it must be posted
                // again to restart.
                service.workHandler.postDelayed(service.progressRunnable, 1000L);
            }
        }
    }
}
