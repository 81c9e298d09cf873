/*
 * Makes a worker thread throw, then checks that the installed default handler shows a fixed toast
 * and writes exactly one new crash-*.log under /sdcard/LawyerApp. The report must contain the
 * exception line and a versionCode entry. Reports from earlier runs are left out of the count, and
 * the directories are removed afterwards only if this test created them.
 */
package com.dalralio.lawyerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Crash handling: an uncaught exception is written to a crash report on the SD card and the user is told. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@BeforeClass
	public static void freshProcess() {
		// the app installs its handler once per process; here every test builds a new application
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * A missing directory gives a null list, which becomes an empty list; the copy is mutable so
	 * the caller can removeAll on it.
	 */
	private static List<String> reports(File dir) {
		String[] names = dir.list();
		return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
	}

	@Test
	public void uncaughtExceptionIsReportedAndToasted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdcard = new File("/sdcard");
		File dir = new File(sdcard, "LawyerApp");
		// Remembered so the finally block deletes only directories this test created.
		boolean hadSdcard = sdcard.exists();
		boolean hadDir = dir.exists();
		// Reports already present are subtracted below, so leftovers from earlier runs don't
		// count.
		List<String> before = reports(dir);
		try {
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("测试崩溃");
			});
			worker.start();
			worker.join();

			// join only waits for the worker to die; await then drives the main looper for up to
			// ten seconds until the toast text appears.
			assertTrue(TestServer.await(() -> "很抱歉,程序出现异常,请先退出应用.".equals(ShadowToast.getTextOfLatestToast())));
			List<String> added = reports(dir);
			added.removeAll(before);
			assertEquals(1, added.size());
			// Four digits, five dash-separated two-digit groups, then a dash and one or more
			// digits.
			assertTrue(added.get(0).matches("crash-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
			String report = new String(Files.readAllBytes(new File(dir, added.get(0)).toPath()), StandardCharsets.UTF_8);
			assertTrue(report.contains("java.lang.IllegalStateException: 测试崩溃"));
			assertTrue(report.contains("versionCode="));
			// Reached only if every assertion passed; a failing run leaves its report on disk.
			for (String name : added) {
				new File(dir, name).delete();
			}
		} finally {
			if (!hadDir) {
				dir.delete();
			}
			if (!hadSdcard) {
				sdcard.delete();
			}
		}
	}
}
