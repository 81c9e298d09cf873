package com.dalralio.lawyerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.lawyerapp.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Does the host's part: starts the server stand-in on a free loopback
 * port, points lawyerapp.server at it, launches the manifest's launcher activity, and follows each activity
 * that is started in turn until a screen waits for the user, printing each screen's class and texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer();
		server.start(0);
		System.setProperty("lawyerapp.server", server.baseUrl());
		System.out.println("StubServer: " + server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screen = 0; intent != null && screen < 10; screen++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			intent = null;
			// The screen waits for the user once nothing new is started for three seconds.
			for (long quiet = System.currentTimeMillis() + 3000; intent == null && System.currentTimeMillis() < quiet; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
			System.out.println("== " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
			print(activity.getWindow().getDecorView());
		}
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0 && view instanceof EditText) {
				text = ((EditText) view).getHint();
			}
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("   " + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
