/*
 * Handles message 24, the value MusicService keeps as MSG_PROGRESS, by passing the player's
 * duration and current position to the service's listener; every other message is ignored.
 */
package com.dalralio.lawyerapp.service;

import android.os.Handler;
import android.os.Message;

class MusicHandler extends Handler {

    final MusicService service;

	MusicHandler(MusicService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 24:
			service.listener.playprogress(service.mediaPlayer.getDuration(),
					service.mediaPlayer
							.getCurrentPosition());
			break;
		default:
			break;
		}
	}

}
