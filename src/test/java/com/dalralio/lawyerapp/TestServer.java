package com.dalralio.lawyerapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;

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

	/** Signs the app in as the started server's member m: the session user's uid, a new token and userType; returns that user. */
	public static UserInfo signIn(JSONObject m, String userType) {
		UserInfo user = MyApplication.getInstance().getUser();
		user.setUid(m.optString("uid"));
		user.setToken(server.store.newToken(m));
		user.setUserType(userType);
		MyApplication.getInstance().setLoggedIn(true);
		return user;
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
