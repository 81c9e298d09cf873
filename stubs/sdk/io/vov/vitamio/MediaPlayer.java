package io.vov.vitamio;

/**
 * Stand-in for Vitamio's MediaPlayer: the player VideoView hands to the app's listeners. There is
 * no decoder here, so it never plays.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public void seekTo(long msec) {
    }

    public void setBufferSize(long bufSize) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public boolean isPlaying() {
        return false;
    }
}
