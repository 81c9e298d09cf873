package com.dalralio.lawyerapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalralio.lawyerapp.server.StubServer;

import java.util.concurrent.Callable;

/** Test helper: one StubServer on loopback per test class, with lawyerapp.server pointing at it, and a bounded wait for answers. */
public final class TestServer {

	private static StubServer server;

	private TestServer() {
	}

	/** Starts the server (once) and points the app at it. */
	public static synchronized StubServer start() throws Exception {
		if (server == null) {
			server = new StubServer();
			server.start(0);
		}
		System.setProperty("lawyerapp.server", server.baseUrl());
		return server;
	}

	/** Runs the main looper until condition holds, for at most ten seconds; returns whether it held. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
