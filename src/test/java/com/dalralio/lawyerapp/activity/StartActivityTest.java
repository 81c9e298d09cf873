/*
 * Covers the launch screen's routing. With nothing stored it opens the login screen. With stored
 * credentials it signs in through the stub server and opens the user home, or the lawyer home
 * after IM sign-in, and falls back to login when the server refuses them. Any pushJsonStr extra is
 * forwarded to the next screen, and the user home then opens a web page from it. setUp clears the
 * stored login before each test, and storedLogin recreates what a fresh process sees after an
 * earlier login.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.im.login.YunConnector;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.utils.PrefsHelper;
import com.yuntongxun.ecsdk.ECDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher: automatic sign-in from what the last login stored, or the login screen; the push payload carried on. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * A fresh stub server for each test, shared by the helpers that seed accounts.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// PrefsHelper outlives one test's application: start each test from a fresh install
		PrefsHelper prefs = PrefsHelper.getInstance(MyApplication.getInstance());
		for (String key : new String[] { "autoLoginType", "loginUserType", "Phone_num", "Phone_Paw" }) {
			prefs.putString(key, "");
		}
		prefs.putString("notFirst", "true"); // the first-run guide was seen on an earlier run
	}

	/** A user who logged in on an earlier run (what BaseLoginActivity stores), in a new process. */
	private void storedLogin(String phone, String storedPassword) {
		// The server account's password is always secret1, so passing any other storedPassword
		// makes the automatic sign-in fail.
		server.store.addMember(phone, "secret1", "1");
		MyApplication app = MyApplication.getInstance();
		// The login goes into preferences, while the in-memory user and logged-in flag are cleared
		// so that only the stored values can sign in.
		app.saveLoginInfo("3", phone, storedPassword, "0");
		app.setUser(new UserInfo());
		app.setLoggedIn(false);
	}

	private static String newPhone() {
		// nanoTime keeps the numbers distinct between tests in one run.
		return "136" + (System.nanoTime() % 100000000L + 100000000L);
	}

	private static Intent nextStarted(final StartActivity start) throws Exception {
		// peek checks for an intent without consuming it, so the get that follows returns that
		// same intent.
		assertTrue(TestServer.await(() -> shadowOf(start).peekNextStartedActivity() != null));
		return shadowOf(start).getNextStartedActivity();
	}

	private static StartActivity launch(String pushJsonStr) {
		Intent intent = new Intent(MyApplication.getInstance(), StartActivity.class);
		intent.putExtra("pushJsonStr", pushJsonStr);
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, intent);
		return c.setup().get();
	}

	@Test
	public void nothingStoredOpensLoginWithThePush() throws Exception {
		StartActivity start = launch("{\"msg_type\":2}");
		Intent next = nextStarted(start);
		assertEquals(LoginUserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{\"msg_type\":2}", next.getStringExtra("pushJsonStr"));
		// The launch screen finishes itself after handing off to login.
		assertTrue(start.isFinishing());
	}

	@Test
	public void storedCredentialsSignInAndOpenTheUserHome() throws Exception {
		storedLogin(newPhone(), "secret1");
		StartActivity start = launch(null);
		Intent next = nextStarted(start);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(MyApplication.getInstance().isLoggedIn());
		assertFalse(MyApplication.getInstance().getUser().getToken().isEmpty());
		assertEquals("0", MyApplication.getInstance().getUser().getUserType());
	}

	@Test
	public void storedLawyerSignsInToImBeforeTheLawyerHome() throws Exception {
		String phone = newPhone();
		// Unlike storedLogin, the account is added with type "2" and the login saved with "1", and
		// this test expects that to route to the lawyer home.
		server.store.addMember(phone, "secret1", "2");
		MyApplication app = MyApplication.getInstance();
		app.saveLoginInfo("3", phone, "secret1", "1");
		app.setUser(new UserInfo());
		app.setLoggedIn(false);
		ECDevice.unInitial(); // a new process: no IM sign-in yet
		Intent next = nextStarted(launch(null));
		assertEquals(LawyerMainActivity.class.getName(), next.getComponent().getClassName());
		// IM must already be connected when the lawyer home is started.
		assertTrue(YunConnector.isConnected());
	}

	@Test
	public void refusedStoredCredentialsOpenLogin() throws Exception {
		storedLogin(newPhone(), "changed-elsewhere");
		Intent next = nextStarted(launch(null));
		assertEquals(LoginUserActivity.class.getName(), next.getComponent().getClassName());
		// A refused sign-in leaves the application logged out.
		assertFalse(MyApplication.getInstance().isLoggedIn());
	}

	@Test
	public void pushPayloadReachesTheUserHomeHandler() throws Exception {
		storedLogin(newPhone(), "secret1");
		String push = "{\"msg_type\":1,\"utype\":1,\"url\":\"http://127.0.0.1/notice/1\",\"title\":\"停服公告\"}";
		Intent toMain = nextStarted(launch(push));
		assertEquals(push, toMain.getStringExtra("pushJsonStr"));

		// While starting up, MainActivity reads pushJsonStr and, for this payload, opens
		// MyWebActivity with the url as link and the given title.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/notice/1", web.getStringExtra("link"));
		assertEquals("停服公告", web.getStringExtra("title"));
	}
}
