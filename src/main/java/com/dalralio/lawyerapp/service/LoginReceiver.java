/*
 * Stops music playback and removes its notification when a login broadcast arrives with a
 * loginflag extra that is false or absent.
 */
package com.dalralio.lawyerapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginReceiver extends BroadcastReceiver {
    final MusicService service;

    LoginReceiver(MusicService musicservice) {
        service = musicservice;
    }

    public void onReceive(Context context, Intent intent) {
        // getBooleanExtra defaults to false, so a broadcast without the extra is treated like one
        // with loginflag false.
        if (intent.getAction().equals("creditcardmanage_LoginAction") && !intent.getBooleanExtra("loginflag", false)) {
            service.stopPlayer();
            service.cancelNotification();
        }
    }
}
