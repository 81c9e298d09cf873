/*
 * Plays one fixed network video full-screen through a Vitamio VideoView, with a top bar that hides
 * itself after 2500 ms. onCreate checks the Vitamio libraries, sets up the window, binds views and
 * listeners in initVideo, then shows the top bar and schedules its hiding. Tapping the play button
 * calls playVideo, which swaps the start layout for the loading view and sets the path. The
 * prepared, info, completion and error listeners then drive the loading overlay and the play/pause
 * button. The fields videoIsOver, needResume and saveSeek carry state between these callbacks and
 * onPause.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class PlayVideoActivity extends BaseFragmentActivity {
    private ImageView iv_back, iv_play;
    /**
     * 加载网络视频时进度
     */
    RelativeLayout view_loading,layout_top;
    TextView tv_load_tip;
    ProgressBar pb_loading;
    ImageButton mediacontroller_play_pause;
    /**
     * 点击开始播放的默认布局
     */
    private RelativeLayout default_show_layout;

    /**
     * 视频控制器
     */
    private MediaController myController;
    /**
     * 视频
     */
    VideoView mVideoView;
    /**
     * 是否正在播放视频
     */
    public boolean videoIsUnderway = false;
    /**
     * 视频是否已经播放完
     */
    boolean videoIsOver = false;
    /**
     * 播放地址
     */
    private final String veidoUrl = "http://vod.example"
            + "/sample_video.mp4";
    /**
     * Playback position captured in onPause. A value of zero means onPrepared does no seek.
     */
    long saveSeek = 0;

    /**
     * 缓冲结束后是否需要恢复播放
     */
    boolean needResume;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.logDebug("PlayVideoActivity","onCreate");
        super.onCreate(savedInstanceState);
        // When checkVitamioLibs returns false, onCreate returns before setContentView, so every
        // view field, mVideoView included, stays null.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.play_video_activity);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // ORing keeps the flags already set on the window and adds full-screen.
        lp.flags = lp.flags | android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Must run before the next line, because initVideo is what assigns layout_top.
        initVideo();

        layout_top.setVisibility(View.VISIBLE);
        // Removing pending message 0 first leaves only one hide scheduled, so the bar stays
        // visible for the full 2500 ms from now.
        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 2500);

    }

    /**
     * The listener fields are assigned by field initializers, which run before onCreate, so none
     * of them is null when attached here. The start state is start layout shown and loading view
     * gone.
     */
    private void initVideo() {
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(viewOnClick);
        /**
         * 加载网络视频时进度
         */
        view_loading = (RelativeLayout)findViewById(R.id.view_loading);
        tv_load_tip = (TextView)findViewById(R.id.tv_load_tip);
        pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
        /**
         * 点击开始播放的默认布局
         */
        default_show_layout = (RelativeLayout)findViewById(R.id.default_show_layout);
        iv_play = (ImageView)findViewById(R.id.iv_play);
        default_show_layout.setVisibility(View.VISIBLE);
        iv_play.setOnClickListener(viewOnClick);
        view_loading.setVisibility(View.GONE);
        mVideoView = (VideoView)findViewById(R.id.surface_view);
        myController = (MediaController)findViewById(R.id.myMediaController);
        mediacontroller_play_pause = (ImageButton)findViewById(R.id.mediacontroller_play_pause);
        mVideoView.setMediaController(myController);
        /**
         * 设置监听
         */
        mVideoView.setOnPreparedListener(onPreparedListener);
        mVideoView.setOnInfoListener(onInfoListener);
        mVideoView.setOnCompletionListener(onCompletionListener);
        mVideoView.setOnErrorListener(onErrorListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the references makes the null checks in onPause and playVideo skip their work
        // afterwards.
        mVideoView = null;
        myController = null;
    }
    @Override
    protected void onPause() {
        if(mVideoView!=null){
            // onPrepared seeks to this value the next time the video is prepared.
            saveSeek = mVideoView.getCurrentPosition();
        }

        super.onPause();

    }

    private View.OnClickListener viewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_play:
                    playVideo(veidoUrl);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Seeks to any saved position, then sets the buffer and layout. It starts playback only if the
     * video has not finished, and hides the loading view whatever the case.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            CommonUtils.logDebug("mVideoView","onPreparedListener");
            if(saveSeek!=0l){
                CommonUtils.logDebug("mVideoView","onPreparedListener  seekTo:"+saveSeek);
                mediaPlayer.seekTo(saveSeek);
            }
            // 512 * 1024 * 6 = 3,145,728 bytes.
            mediaPlayer.setBufferSize(512 * 1024 * 6);
            mVideoView.setVideoLayout(1, 0);
            // onCompletion sets videoIsOver and playVideo clears it, so a fresh playVideo call
            // starts playback automatically.
            if(!videoIsOver){
                CommonUtils.logDebug("mVideoView","onPreparedListener mediaPlayer.start()");
                mediaPlayer.start();
            }
            view_loading.setVisibility(View.GONE);
        }
    };

    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Info codes other than the two buffering codes fall through, and true is still
            // returned.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    CommonUtils.logDebug("mVideoView","onInfoListener  MediaPlayer.MEDIA_INFO_BUFFERING_START");
                    // Playback is paused only if it was running. needResume records that
                    // buffering paused it, so BUFFERING_END restarts only in that case.
                    if(mp.isPlaying()){
                        CommonUtils.logDebug("mVideoView","onInfoListener mp.pause()");
                        mp.pause();
                        mediacontroller_play_pause.setEnabled(false);
                        needResume = true;
                        view_loading.setVisibility(View.VISIBLE);
                        pb_loading.setVisibility(View.VISIBLE);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    CommonUtils.logDebug("mVideoView","onInfoListener  MediaPlayer.MEDIA_INFO_BUFFERING_END");
                    // Restarts only when buffering paused the player and it is not already
                    // playing. The play/pause button and the overlay are restored in every case.
                    if (needResume && !mp.isPlaying()) {
                        needResume = false;
                        CommonUtils.logDebug("mVideoView","onInfoListener mp.start()");
                        mp.start();
                    }
                    mediacontroller_play_pause.setEnabled(true);
                    view_loading.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            CommonUtils.logDebug("mVideoView","onCompletion");
            CommonUtils.showShortToast(PlayVideoActivity.this, "播放完了");
            // Stopping the player and setting videoIsOver keeps a later onPrepared from
            // auto-starting until playVideo resets the flag.
            mp.stop();
            videoIsUnderway = false;
            videoIsOver = true;
        }
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            CommonUtils.logDebug("mVideoView","Error what = " + what + "  extra=" + extra);
            CommonUtils.showShortToast(PlayVideoActivity.this, "抱歉，视频播放失败");
            // The loading overlay is reused as the error display: the spinner is hidden and the
            // tip text replaced. Returning true reports the error as handled.
            view_loading.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.GONE);
            tv_load_tip.setText("抱歉，视频加载失败");
            return true;
        }
    };

    /**
     * Created during field initialization on the UI thread, so it handles messages there. Any
     * message hides the top bar; only what = 0 is ever sent.
     */
    private Handler mDismissHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            layout_top.setVisibility(View.GONE);
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each ACTION_DOWN shows the bar and restarts the 2500 ms hide timer. The event is still
        // passed to super.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            layout_top.setVisibility(View.VISIBLE);
            mDismissHandler.removeMessages(0);
            mDismissHandler.sendEmptyMessageDelayed(0, 2500);

        }
        return super.onTouchEvent(event);
    }
    /**
     * 播放视频
     * @param videoPath 视频地址
     */
    public void playVideo(String videoPath){
        CommonUtils.logDebug("mVideoView","playVideo");
        // mVideoView is null after onDestroy or when the Vitamio check failed in onCreate. In that
        // case nothing happens.
        if (mVideoView != null) {
            default_show_layout.setVisibility(View.GONE);
            view_loading.setVisibility(View.VISIBLE);

            // Cancels any pending hide and hides the bar at once, so playback starts without the
            // bar showing.
            mDismissHandler.removeMessages(0);
            layout_top.setVisibility(View.GONE);

            // Resetting videoIsOver is what lets onPrepared start the replayed video.
            videoIsUnderway = true;
            videoIsOver = false;
            // Opening the path leads to onPrepared, which hides the loading view shown above.
            mVideoView.setVideoPath(videoPath);
            mVideoView.requestFocus();
        }
    }


}
