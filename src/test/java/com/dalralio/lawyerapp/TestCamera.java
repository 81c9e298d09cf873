package com.dalralio.lawyerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: plays the camera app for a capture intent. */
public final class TestCamera {

	private TestCamera() {
	}

	/** Writes a width x height JPEG where camera asks (EXTRA_OUTPUT) and hands RESULT_OK back to the activity that asked. */
	public static void shoot(Activity activity, Intent camera, int width, int height) throws Exception {
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}
}
