/*
 * Listener interface for player events: progress, start, pause, end, switching to another item,
 * and the profile being played.
 */
package com.dalralio.lawyerapp.utils;

import com.dalralio.lawyerapp.model.UserProfile;

public interface PlayerCallback {
	// 播放进度回调
	void playprogress(int msec, double value);

	// 开始播放
	void playStart();

	// 暂停
	void playPause();

	// 播放完成
	void PlayEnd();

	void Toon();

	// 播放下一个
	void Tonext();

	void playingobj(UserProfile profile);

}
