package com.iflytek.cloud.speech;

/** Stand-in for the iFlytek speech SDK's SpeechError, as speech/a/d.java makes it: an error code. */
public class SpeechError extends Exception {
	public SpeechError(int errorCode) {
		super("speech error " + errorCode);
	}
}
