package com.iflytek.cloud.b.d;

import com.iflytek.cloud.speech.SpeechError;

import java.util.ArrayList;

/** Stand-in for the iFlytek speech SDK's synthesis callback (obfuscated b), as speech/a/d.java implements it. */
public interface b_2 {

	void a(SpeechError error);

	void a(ArrayList results, int percent, int beginPos, int endPos, String spellInfo);
}
