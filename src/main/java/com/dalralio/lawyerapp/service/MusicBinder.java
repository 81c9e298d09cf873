/*
 * Binder given to bound clients so they can get the music service instance it wraps and call it
 * directly.
 */
package com.dalralio.lawyerapp.service;

import android.os.Binder;

public class MusicBinder extends Binder {
    final MusicService service;

    public MusicBinder(MusicService musicservice) {
        service = musicservice;
    }

    public MusicService getService() {
        return service;
    }
}
