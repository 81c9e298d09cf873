/*
 * Drives one shared MediaPlayer for a list of VideoItem rows and keeps each row's play button and
 * seek bar in step with playback. play either resumes the URL already loaded or loads a new one
 * synchronously through prepareSource, and it starts a once-a-second progress timer. onCompletion
 * rewinds the player and cancels that timer, so the next play creates it again. The callbacks
 * check two pieces of shared state: currentUrl and the playing flag. After release the player is
 * gone and later calls do nothing, while loadDuration uses its own temporary player.
 */
package com.dalralio.lawyerapp.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.VideoItem;

import java.io.IOException;
import java.util.Timer;

public class AudioPlayer  implements  OnBufferingUpdateListener,OnCompletionListener, OnPreparedListener {

    /**
     * Intended playback state, kept apart from mediaPlayer.isPlaying; onPrepared starts playback
     * only while it is true.
     */
    private boolean playing = false;
	MediaPlayer mediaPlayer;             // 媒体播放器 
	/**
	 * URL currently loaded into mediaPlayer; empty means nothing usable is loaded.
	 */
	private String currentUrl = "";
	VideoItem currentItem;
	/**
	 * Null whenever no progress ticks run; play creates it, and onCompletion and release cancel
	 * it.
	 */
	private Timer progressTimer = null;
	Handler handler = new ProgressHandler(this);
	
	private SeekBarListener seekListener = new SeekBarListener(this);
	
	/**
	 * Any setup exception is printed and swallowed, so mediaPlayer may stay null; the other
	 * methods check for that.
	 */
	public AudioPlayer(Context context){
		try {
			mediaPlayer= new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		}catch(Exception ex){
		    ex.printStackTrace();
		 } 
	}
	
	/**
	 * prepare blocks until the source is ready. currentUrl changes only after a successful
	 * prepare; the method returns false for a null or empty URL or any caught exception.
	 */
	private boolean prepareSource(){
        boolean result = false;
        CommonUtils.logDebug("PlayTest", "playUrl() vedioView.getVedioUrl():" + currentItem.getUrl());
        if (mediaPlayer != null && currentItem != null && currentItem.getUrl()!=null && !currentItem.getUrl().equals("")) {
            try {
                mediaPlayer.reset();                                                                 // 把各项参数恢复到初始状态 
                mediaPlayer.setDataSource(currentItem.getUrl());
                mediaPlayer.prepare();                                                              // 进行缓冲 
                currentUrl = currentItem.getUrl();
                result = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }        
        }
        return result;
	}
	
	
	public void play(VideoItem item){
		if(mediaPlayer == null)
			return;
		if(item == null)
			return;
		currentItem = item;
		currentItem.seekBar.setMax(100);
		currentItem.seekBar.setOnSeekBarChangeListener(seekListener);
		// Same URL as the loaded source, so resume from the current position without reloading.
		if(currentItem.getUrl().equals(currentUrl)){
			CommonUtils.logDebug("PlayTest", "play111");
			if(!isPlaying()){
				mediaPlayer.start();
			}
			playing = true;
			currentItem.playButton.setImageResource(R.drawable.repersentative_icon_stop);
		}else {
			CommonUtils.logDebug("PlayTest", "play222");
			// This branch never calls start itself; onPrepared starts playback once playing is set
			// and the URL matches the item.
			if(prepareSource()){
				playing = true;
				currentItem.playButton.setImageResource(R.drawable.repersentative_icon_stop);
			}else{
				// reset has already dropped the old source, so forget its URL and force a fresh
				// prepare on the next play.
				currentUrl =  "";
			}
		}
		
		// Only one timer runs at a time; the field is null again after completion or release.
		if(progressTimer == null){
			progressTimer = new Timer();
			progressTimer.schedule(new ProgressTimerTask(this), 0, 1000);
		}
	}
	
	public boolean pause(){
		boolean result  = false;
		if(mediaPlayer != null && currentItem != null){
			mediaPlayer.pause();
			playing  = false;
			currentItem.playButton.setImageResource(R.drawable.repersentative_icon_paly);
			result = true;
		}
		return result;
	}
	
	/**
	 * Pauses and rewinds instead of calling MediaPlayer.stop, which keeps the source prepared so a
	 * later play of the same URL can simply call start.
	 */
	public void stop(){
		if(mediaPlayer != null && currentItem != null ){
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
			playing  = false;
			currentItem.playButton.setImageResource(R.drawable.repersentative_icon_paly);
		}
	}
	
	public void setCurrentItem(VideoItem item){
		currentItem = item;
	}
	
	public String getItemTitle(VideoItem item){
		return item.getTitle();
	}
	
	/**
	 * Afterwards mediaPlayer is null, so play returns early and the instance cannot play again.
	 */
	public void release(){
		if(mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer= null;			// 回收 
		}
		if(progressTimer != null){
			progressTimer.cancel();
			progressTimer = null;
		}
		playing = false;
	}
	
	/**
	 * Prepares the item's URL on a separate, blocking MediaPlayer only to read its length in
	 * milliseconds, leaving the shared player untouched. Any failure returns "00:00" and leaves
	 * the item unchanged; otherwise the formatted value is also stored on the item.
	 */
	public String loadDuration(VideoItem item){
		MediaPlayer temp = new MediaPlayer();
		String result = "00:00";
		try {
			temp.setDataSource(item.getUrl());
			temp.prepare();
		}catch(Exception ex) {
			temp.release();
			return result;
		}
		int duration = temp.getDuration();
		
		result = StringUtils.formatDuration(duration);
		temp.stop();
		temp.release();
		item.setDuration(result);
		return result;
	}

	// 缓冲监听 
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	
	// 播放就绪监听 
	@Override
	public void onPrepared(MediaPlayer mp) {
		CommonUtils.logDebug("PlayTest", "onPrepared");
		if(playing && currentUrl.equals(currentItem.getUrl())) {
			CommonUtils.logDebug("PlayTest", "onPrepared - mp.start()");
			mp.start();
		}
	}

	// 播发完成监听 
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The row's UI is reset only when the finished source still belongs to the current row.
		if(currentItem != null && currentUrl.equals(currentItem.getUrl())) {
			currentItem.seekBar.setProgress(0);
			currentItem.playButton.setImageResource(R.drawable.repersentative_icon_paly);
			currentItem.timeText.setText("0:00");
		}
		// Rewinding and pausing keeps the prepared source loaded, so a later play can restart it
		// with start.
		mediaPlayer.seekTo(0);
		mediaPlayer.pause();
		// Cancelling here lets the next play create a new timer.
		if(progressTimer != null){
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	public boolean isPlaying() {
		if(mediaPlayer == null)
			return false;
		else
			return mediaPlayer.isPlaying();
	}
	
	public String getCurrentUrl(){
		return currentUrl;
	}
	
	
}
