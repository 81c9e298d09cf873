package com.iflytek.cloud;

import android.content.Context;

/** Stand-in for iFlytek's SpeechUtility: takes the app's settings; there is no cloud to set up. */
public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
