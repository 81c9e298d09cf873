/*
 * Bound service that plays one UserProfile at a time through a MediaPlayer, using the profile's
 * avatar string as the audio source. onCreate must run first, because it starts the worker thread
 * behind workHandler, which the play, pause and stop paths use to schedule progressRunnable. It
 * also gets the NotificationManager that showNotification needs and registers the button receiver,
 * phone listener and login receiver that releasePlayer later removes. Each state change redraws an
 * ongoing notification whose buttons broadcast back to ButtonBroadcastReceiver, and the listener
 * hears about starts, pauses and the item playing.
 */
package com.dalralio.lawyerapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.UserProfile;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DeviceUtils;
import com.dalralio.lawyerapp.utils.PlayerCallback;

import java.io.IOException;

public class MusicService extends Service {

    /**
     * This player is created with the service. stopPlayer releases it and sets it to null, and
     * playSong builds a new one when it finds null.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Holds the position saved by pause; playSong resets it to 0.
     */
    private int currentPosition = 0;
    UserProfile currentSong = null;
    boolean running = true;
    Handler workHandler;
    /**
     * 24 is also the case MusicHandler handles.
     */
    private final int MSG_PROGRESS = 24;
    private final int MSG_SECOND = 25;
    PlayerCallback listener;

    /**
     * Created during field initialization on the main thread, where services are constructed, so
     * MusicHandler runs on the main looper. workHandler runs on the worker thread made in
     * onCreate.
     */
    Handler uiHandler = new MusicHandler(this);

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * start() continues a paused player without preparing it again, which is why
     * ButtonBroadcastReceiver restarts stopped items through playCurrent instead.
     */
    public void play(int playPosition) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            workHandler.post(progressRunnable);
            showNotification();
            if (listener != null) {
                listener.playStart();
            }
        }
    }

    public void setSong(UserProfile obj) {
        currentSong = obj;
    }

    public void setListener(PlayerCallback callback) {
        listener = callback;
    }

    /**
     * A null song only shows a toast and returns the current player. prepare() is synchronous, so
     * a network source blocks the calling thread. Exceptions are printed and the method returns
     * the player without notifying the listener or showing the notification.
     */
    public MediaPlayer playSong(UserProfile obj) {
        if (obj == null) {
            Toast.makeText(this, "请选择电台", Toast.LENGTH_SHORT).show();
            return mediaPlayer;
        }
        currentSong = obj;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        CommonUtils.logDebug("aaa", obj.getAvatar());
        try {
            // reset returns the player to the Idle state, the only state in which setDataSource is
            // allowed, whatever track or error came before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(obj.getAvatar());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return mediaPlayer;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return mediaPlayer;
        } catch (IOException e) {
            e.printStackTrace();
            return mediaPlayer;
        }
        if (listener != null) {
            // The duration is written into the item's level field just before the listener
            // receives the item, and only when a listener is set.
            obj.setLevel(mediaPlayer.getDuration());
            listener.playingobj(obj);
        }
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        currentPosition = 0;

        // Removing first keeps a single pending progressRunnable when a new song starts while the
        // previous one is still being tracked.
        workHandler.removeCallbacks(progressRunnable);
        workHandler.post(progressRunnable);
        showNotification();
        return mediaPlayer;
    }

    /**
     * Quits the worker looper, cancels the notification and unregisters the button receiver, login
     * receiver and phone listener. The MediaPlayer itself is left to stopPlayer.
     */
    public void releasePlayer() {
        CommonUtils.logDebug("MusicTherapy", "MusicService=myOnDestroy");
        if (workHandler != null) {
            running = false;
            // Quitting the looper ends the worker thread, so progressRunnable cannot be scheduled
            // after this.
            workHandler.getLooper().quit();
        }
        if(MyApplication.getInstance().isLoggedIn()){
            MyApplication.getInstance().unbindMusicService();
        }
        cancelNotification();

        if (buttonReceiver != null)
            unregisterReceiver(buttonReceiver);

        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            // Setting this to null makes a second call skip the unregister.
            loginReceiver = null;
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // LISTEN_NONE detaches the same listener instance that registerPhoneListener attached.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public NotificationManager notificationManager;
    public Notification notification;
    /**
     * showNotification and cancelNotification share this id, so each redraw replaces the same
     * entry.
     */
    public int notificationId = 200;

    public void cancelNotification() {
        // notificationManager stays null until onCreate runs.
        if (notificationManager != null)
            notificationManager.cancel(notificationId);
    }

    public ButtonBroadcastReceiver buttonReceiver;
    /**
     * The PendingIntents built by showNotification and the filter in registerButtonReceiver both
     * use this action, so the two must match.
     */
    public final String ACTION_BUTTON_CLICK = "com.notifications.intent.action.ButtonClick";
    public final String EXTRA_BUTTON_ID = "ButtonId";
    public final int BUTTON_PREV = 1;
    public final int BUTTON_PLAY = 2;
    public final int BUTTON_NEXT = 3;

    /**
     * Called from onCreate. The receiver is registered at run time, so button clicks only reach it
     * while the service exists.
     */
    public void registerButtonReceiver() {
        buttonReceiver = new ButtonBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BUTTON_CLICK);
        registerReceiver(buttonReceiver, filter);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    boolean prepared = false;

    private LoginReceiver loginReceiver;

    /**
     * After this, play, pause and stop skip the player until playSong creates a new one.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void resume() {
        play(getCurrentPosition());
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The position is captured before pausing, for example 42000 ms if paused 42 seconds
            // in, and resume hands it to play.
            currentPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            showNotification();
            if (listener != null) {
                listener.playPause();
            }
        }
        // This runs even when nothing was playing, so progress scheduling always stops here.
        workHandler.removeCallbacks(progressRunnable);
    }

    public void stop() {
        // stop leaves the player in the Stopped state, which needs prepare before start;
        // playCurrent handles that through playSong. The listener is told playPause for both pause
        // and stop.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            showNotification();
            if (listener != null) {
                listener.playPause();
            }
        }
        workHandler.removeCallbacks(progressRunnable);
    }

    /**
     * Replays currentSong from the beginning; with no current song, playSong only shows a toast.
     */
    public void playCurrent() {
        playSong(currentSong);
    }

    public UserProfile getCurrentSong() {
        return currentSong;
    }

    public String getSongName() {
        // The title shown in the notification comes from the item's phone field, or is empty when
        // there is no current item.
        return currentSong != null ? currentSong.getPhone() : "";
    }

    /**
     * 监听来电
     */
    private PhoneStateListener phoneStateListener = new CallStateListener(this);

    private void registerPhoneListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // Sends call-state changes to CallStateListener until releasePlayer switches them off.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void registerLoginReceiver(){
        loginReceiver = new LoginReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Broadcasts with this action reach LoginReceiver only while the service is registered.
        filter.addAction("creditcardmanage_LoginAction");
        registerReceiver(loginReceiver, filter);
    }

    public void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notify_music);
        remoteViews.setTextViewText(R.id.tv_custom_song_name, getSongName());
        // 系统版本过低时隐藏通知里的按钮
        if (DeviceUtils.getSdkVersion() <= 9) {
            // On SDK 9 and below, only the song name is shown.
            remoteViews.setViewVisibility(R.id.ll_custom_button, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
            // The play button's icon reflects isPlaying at redraw time, which is why play, pause
            // and stop each call showNotification.
            if (isPlaying()) {
                remoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.btn_pause);
            } else {
                remoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.btn_play);
            }
        }
        // One Intent is reused for the three buttons. PendingIntent matching ignores extras, so
        // the distinct request codes 1, 2 and 3 keep three separate PendingIntents, and
        // FLAG_UPDATE_CURRENT refreshes each one's extra. With a shared code, all three would
        // carry the last id, 3.
        Intent buttonIntent = new Intent(ACTION_BUTTON_CLICK);
        // 前一首
        buttonIntent.putExtra(EXTRA_BUTTON_ID, BUTTON_PREV);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_prev,
                PendingIntent.getBroadcast(this, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // 播放或暂停
        buttonIntent.putExtra(EXTRA_BUTTON_ID, BUTTON_PLAY);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_play,
                PendingIntent.getBroadcast(this, 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // 下一首
        buttonIntent.putExtra(EXTRA_BUTTON_ID, BUTTON_NEXT);
        remoteViews.setOnClickPendingIntent(R.id.btn_custom_next,
                PendingIntent.getBroadcast(this, 3, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Tapping the notification body broadcasts this action with pushtype "music", the extra
        // NotificationReceiver reads.
        Intent notifyIntent = new Intent("com.dalralio.musictherapy.getnotification");
        notifyIntent.putExtra("pushtype", "music");
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 4, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContent(remoteViews).setContentIntent(contentIntent).setWhen(System.currentTimeMillis()).setTicker("正在播放").setOngoing(true)
                .setSmallIcon(R.drawable.logo);
        notification = builder.getNotification();
        // Assigning flags replaces whatever the builder set with FLAG_ONGOING_EVENT alone.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(notificationId, notification);
    }

    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MusicBinder wrapping this service.
        return new MusicBinder(this);
    }

    Runnable progressRunnable = new ProgressRunnable(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // 播放进度更新线程
        HandlerThread timeThread = new HandlerThread("timeTreadThread");
        timeThread.start();
        // Because workHandler is tied to the worker looper, progressRunnable runs off the main
        // thread.
        workHandler = new Handler(timeThread.getLooper());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        registerButtonReceiver();
        registerPhoneListener();
        registerLoginReceiver();

    }

}
