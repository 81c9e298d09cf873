package com.iflytek.cloud.speech.a;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the iFlytek speech SDK's synthesis session (obfuscated c.a), with only the members
 * speech/a/d.java reads. Speech synthesis is not rebuilt here: results are only counted and the
 * player plays nothing.
 */
class c {

	static class a {
		/** 合成监听 */
		Object h;
		/** 回调消息 */
		Handler n;
		/** 播放器 */
		Player f;
		/** 合成音频 */
		AudioBuffer g;
		/** 开始播放所需的合成进度 */
		int j;
		/** 音频流类型 */
		int m;
		/** 是否已开始播放 */
		boolean k;

		void cancel() {
			f.e();
		}
	}

	static class AudioBuffer {
		private int percent;
		private boolean finished;

		void a(ArrayList results, int percent, int beginPos, int endPos) throws IOException {
			this.percent = percent;
		}

		void b() {
			finished = true;
		}

		boolean a(int neededPercent) {
			return finished || percent >= neededPercent;
		}
	}

	static class Player {
		void a(AudioBuffer buffer, int streamType) {
		}

		void e() {
		}
	}
}
