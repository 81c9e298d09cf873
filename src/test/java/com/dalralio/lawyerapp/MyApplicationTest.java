/*
 * Checks what starting the manifest's application sets up: the MyApplication singleton, an
 * initialised image loader, CrashHandler as default handler, a non-empty device id, and
 * StartActivity as launcher.
 */
package com.dalralio.lawyerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dalralio.lawyerapp.activity.StartActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void applicationStartsFromTheManifestWithStartActivityAsLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		assertSame(app, MyApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		// assertSame: the default handler must be the CrashHandler singleton itself, not another
		// instance.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertNotNull(MyApplication.deviceId);
		assertFalse(MyApplication.deviceId.isEmpty());
		// The launch intent is resolved from the manifest's launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
	}
}
