/*
 * Turns clicks on MusicService's notification buttons into player actions, reading the button id
 * that showNotification stores under EXTRA_BUTTON_ID.
 */
package com.dalralio.lawyerapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听通知中按钮的广播接收器
 */
public class ButtonBroadcastReceiver extends BroadcastReceiver {

    final MusicService service;

	public ButtonBroadcastReceiver(MusicService service) {
		this.service = service;
	}

	/**
	 * Previous and next only forward to the listener's Toon and Tonext; without a listener the
	 * click does nothing.
	 */
	private void playNext() {
		if (service.listener != null) {
			service.listener.Tonext();
		}
	}

	private void playPrevious() {
		if (service.listener != null) {
			service.listener.Toon();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(service.ACTION_BUTTON_CLICK)) {
			// Ids 1, 2 and 3 match BUTTON_PREV, BUTTON_PLAY and BUTTON_NEXT. A missing extra
			// defaults to 0 and matches no case.
			switch (intent.getIntExtra(service.EXTRA_BUTTON_ID, 0)) {
			case 1:
				playPrevious();
				break;
			case 2:
				// Items whose token is "hot" pause and resume in place. Any other item is stopped,
				// and because a stopped MediaPlayer must be prepared again, it restarts from the
				// beginning through playCurrent.
				if (service.isPlaying()) {
					if (service.currentSong.getToken().equals("hot")) {
						service.pause();
					} else {
						service.stop();
					}
				} else {
					if (service.currentSong.getToken().equals("hot")) {
						service.resume();
					} else {
						service.playCurrent();
					}
				}
				break;
			case 3:
				playNext();
				break;
			}
		}
	}
}
