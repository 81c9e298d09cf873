/*
 * Pauses the music service while a phone call is ringing or active, and resumes it when the line
 * goes idle. The service's prepared field is the state shared between calls: ringing or off-hook
 * sets it when playback was running, and idle uses it up.
 */
package com.dalralio.lawyerapp.service;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;

import com.dalralio.lawyerapp.utils.CommonUtils;

class CallStateListener extends PhoneStateListener {
    final MusicService service;

    CallStateListener(MusicService musicservice) {
        service = musicservice;
    }

    /**
     * The cases are TelephonyManager's call states, where 1 means ringing, 2 off-hook and 0 idle.
     */
    public void onCallStateChanged(int i, String s) {
        switch (i) {
            case 1: // '\001'
                AudioManager audiomanager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
                // Stream 2 is the ring stream. With the ringer volume at 0, a ringing call leaves
                // playback running.
                if (audiomanager.getStreamVolume(2) > 0) {
                    CommonUtils.logDebug("MusicTherapy", "来电 CALL_STATE_RINGING");
                    // The flag is set or kept, never cleared, here. After ringing has already
                    // stopped playback, isPlaying is false, and the later off-hook event must not
                    // lose the flag.
                    service.prepared = service.isPlaying() || service.prepared;
                    service.stop();
                }
                break;
            case 2: // '\002'
                CommonUtils.logDebug("MusicTherapy", "通话 CALL_STATE_OFFHOOK");
                service.prepared = service.isPlaying() || service.prepared;
                service.stop();
                break;
            case 0: // '\0'
                // Only playback that a call interrupted is resumed. The flag is cleared
                // afterwards, so later idle events do not restart music the user stopped.
                if (service.prepared) {
                    CommonUtils.logDebug("MusicTherapy", "-空闲 CALL_STATE_IDLE");
                    service.play(service.getCurrentPosition());
                    service.prepared = false;
                }
                break;
        }
    }
}
