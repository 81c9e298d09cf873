package com.yuntongxun.ecsdk;

/** Stand-in for Yuntongxun's ECVoIPSetupManager: keeps the loudspeaker setting the app gives it. */
public class ECVoIPSetupManager {
    private boolean loudSpeaker = false;

    public void enableLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
    }

    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }
}
