package com.dalralio.lawyerapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.dalralio.lawyerapp.service.MusicService;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric, which takes this class in place of MyApplication: as the system would, it
 * starts MusicService and hands its binder to whoever binds it, before the app binds it in onCreate.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		MusicService service = Robolectric.setupService(MusicService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MusicService.class),
				service.onBind(new Intent(this, MusicService.class)));
		super.onCreate();
	}
}
