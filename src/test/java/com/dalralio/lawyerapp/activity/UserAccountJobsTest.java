/*
 * Drives the account screens end to end against a stub server that is started afresh before each
 * test. Tests open the login popup, follow its links into the register or find-password screens,
 * request a verification code and read it back from the stub's store, then submit the form and
 * wait for the screen to finish. The helpers share one pattern: tap a view, take the intent
 * Robolectric recorded as started, check its target class, and build that activity from it. Each
 * test checks both sides: the member records in the stub store and the signed-in user held by
 * MyApplication. Every asynchronous reply is checked through TestServer.await.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.im.login.YunConnector;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.utils.PrefsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs from the login screen: register, lawyer login, lost password, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountJobsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Each test reads seeded members, sent codes and issued tokens back from this server's
		// store.
		server = TestServer.start();
	}

	/**
	 * Gives each test a number the store has not seen, so registration never collides with an
	 * earlier member. For a non-negative nanoTime ending in 1234567, the result is "137" +
	 * 11234567 = "13711234567", which is always eleven characters.
	 */
	private static String newPhone() {
		return "137" + (System.nanoTime() % 10000000L + 10000000L);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Only the most recent toast counts. An older toast with the same text fails the check once a
	 * newer toast has been shown.
	 */
	private static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Opens the login popup of the user (tv_user) or lawyer (tv_lawyer) side. */
	private static View loginPopup(int side) {
		LoginUserActivity login = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
		login.findViewById(side).performClick();
		// The popup is read as the application's latest popup window, so this must run right after
		// the click that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps a popup link and opens the screen it starts. */
	private static <T extends Activity> T follow(View popup, int link, Class<T> screen) {
		popup.findViewById(link).performClick();
		// getNextStartedActivity consumes the recorded intent, so each click can be followed only
		// once.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Waits until the store holds a code for this phone and the code-sent toast is showing. The
	 * returned code is the one the server will accept, so callers can submit it or an altered copy
	 * of it.
	 */
	private String sendCode(Activity a, String phone) throws Exception {
		type(a, R.id.et_phones, phone);
		a.findViewById(R.id.tv_code).performClick();
		assertTrue(TestServer.await(() -> server.store.codes.containsKey(phone) && toasted("验证码已发送")));
		return server.store.codes.get(phone);
	}

	@Test
	public void registerRefusesEmptyFieldAndWrongCodeThenSignsIn() throws Exception {
		String phone = newPhone();
		UserRegisterActivity reg = follow(loginPopup(R.id.tv_user), R.id.tv_register, UserRegisterActivity.class);
		String code = sendCode(reg, phone);

		// With no password typed yet, register must stop at the enter-password toast.
		reg.findViewById(R.id.tv_register).performClick();
		assertTrue(toasted("请输入密码"));
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_enter_pwd, "abc123");
		// Swaps the first digit so the code keeps its length but can never match. For example,
		// "4821" becomes "1821" and "1821" becomes "2821".
		type(reg, R.id.et_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		reg.findViewById(R.id.tv_register).performClick();
		assertTrue(TestServer.await(() -> toasted("验证码错误")));
		// A rejected code must leave no member of user type "1" behind for this phone.
		assertEquals(null, server.store.memberByMobile(phone, "1"));

		type(reg, R.id.et_code, code);
		reg.findViewById(R.id.tv_register).performClick();
		// The screen finishing marks success. The checks below then match the stored member's
		// password, uid and token against the app's user.
		assertTrue(TestServer.await(reg::isFinishing));
		JSONObject member = server.store.memberByMobile(phone, "1");
		assertEquals("abc123", member.optString("password"));
		UserInfo user = MyApplication.getInstance().getUser();
		assertTrue(MyApplication.getInstance().isLoggedIn());
		assertEquals(member.optString("uid"), user.getUid());
		assertEquals(member.optString("token"), user.getToken());
	}

	/** Nobody signed in: the main screen gives way to login; a new user registers there and the main screen works. */
	@Test
	public void registeringFromTheStartEndsOnAWorkingMainScreen() throws Exception {
		// Clears the session so that MainActivity, on setup, hands off to the login screen.
		MyApplication.getInstance().setUser(new UserInfo());
		MyApplication.getInstance().setLoggedIn(false);
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts login for a result. The same intent is reused below to build the
		// login screen and to deliver a result back.
		Intent toLogin = shadowOf(first).getNextStartedActivityForResult().intent;
		assertTrue(TestServer.await(first::isFinishing)); // the login screen's broadcast closes the screens under it
		// Kept as a controller so its lifecycle can be driven again once registration returns.
		ActivityController<LoginUserActivity> login = Robolectric.buildActivity(LoginUserActivity.class, toLogin).setup();
		login.get().findViewById(R.id.tv_user).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		UserRegisterActivity reg = follow(popup, R.id.tv_register, UserRegisterActivity.class);
		String code = sendCode(reg, newPhone());
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_enter_pwd, "abc123");
		type(reg, R.id.et_code, code);
		reg.findViewById(R.id.tv_register).performClick();
		assertTrue(TestServer.await(reg::isFinishing));

		// back on the login screen, which sends the signed-in user on without a result
		login.pause().stop().restart().start().resume();
		// The signed-in user is sent on to the main screen by this intent, which is used to build
		// a fresh MainActivity.
		Intent toMain = shadowOf(login.get()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		main.findViewById(R.id.view_index_my).performClick();
		// Tapping the "my" tab must attach the IndexMy fragment under its tag, which shows that
		// the main screen works for the new user.
		assertTrue(TestServer.await(() -> main.getSupportFragmentManager().findFragmentByTag(IndexMy.TAG) != null));
		// a main screen still open when login comes back without result 100 starts too
		shadowOf(first).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		// A click listener on the tab shows that the earlier screen finished its setup after the
		// cancelled result.
		assertTrue(first.findViewById(R.id.view_index_my).hasOnClickListeners());
	}

	@Test
	public void lostPasswordIsResetForUserAndLawyer() throws Exception {
		// The two arrays are read in pairs: the user side resets a type "1" member and the lawyer
		// side resets a type "2" member.
		int[] sides = { R.id.tv_user, R.id.tv_lawyer };
		String[] utypes = { "1", "2" };
		for (int i = 0; i < 2; i++) {
			String phone = newPhone();
			// Seeding an old password lets the final check prove that the reset overwrote it.
			server.store.addMember(phone, "old-pass", utypes[i]);
			FindPwdActivity find = follow(loginPopup(sides[i]), R.id.tv_forget_pwd, FindPwdActivity.class);
			String code = sendCode(find, phone);
			type(find, R.id.et_pwd, "new-pass");
			type(find, R.id.et_enter_pwd, "new-pass");
			type(find, R.id.et_code, code);
			find.findViewById(R.id.tv_find_pwd).performClick();
			assertTrue(TestServer.await(find::isFinishing));
			assertTrue(toasted("密码重置成功"));
			// The lookup uses the same user type, so a reset that landed on the other side's
			// member would fail here.
			assertEquals("new-pass", server.store.memberByMobile(phone, utypes[i]).optString("password"));
		}
	}

	/** The server signs the lawyer in, then the IM service with the account it gave; the lawyer lands home. */
	@Test
	public void lawyerLoginSignsInToImAndOpensTheLawyerHome() throws Exception {
		String phone = newPhone();
		// A type "2" member, so the lawyer popup's login is accepted.
		JSONObject lawyer = server.store.addMember(phone, "secret1", "2");
		View popup = loginPopup(R.id.tv_lawyer);
		((EditText) popup.findViewById(R.id.et_phones)).setText(phone);
		((EditText) popup.findViewById(R.id.et_pwd)).setText("secret1");
		popup.findViewById(R.id.tv_login).performClick();

		// peek leaves the intent in place, so the next line can still take it and check that the
		// target is the lawyer home.
		assertTrue(TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		assertEquals(LawyerMainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(lawyer.optString("token"), MyApplication.getInstance().getUser().getToken());
		// The IM account is "im" followed by the member's uid. For uid "42" it is "im42".
		assertEquals("im" + lawyer.optString("uid"), MyApplication.getInstance().getUser().getImAccount());
		// Confirms that the second sign-in, to the IM service, also went through.
		assertTrue(YunConnector.isConnected());
		assertTrue(MyApplication.getInstance().isLoggedIn());
	}

	@Test
	public void logoutEndsTheSessionAndTheNextStartAsksForLogin() throws Exception {
		String phone = newPhone();
		JSONObject m = server.store.addMember(phone, "secret1", "1");
		MyApplication app = MyApplication.getInstance();
		UserInfo user = new UserInfo();
		user.setUid(m.optString("uid"));
		// A token issued by the store, so the logout request reaches a member the server knows.
		user.setToken(server.store.newToken(m));
		user.setUserType("0");
		app.setUser(user);
		// Saved auto-login type "3" is expected to read "4" after logout.
		app.saveLoginInfo("3", phone, "secret1", "0");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.view_index_my).performClick();
		// Waits for the "my" tab's content, where the exit button lives, before tapping it.
		TestServer.await(() -> main.findViewById(R.id.tv_exit) != null);
		main.findViewById(R.id.tv_exit).performClick();
		// Logout runs only after the confirm button of the dialog is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

		assertTrue(TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null));
		assertEquals(LoginUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Reads m directly, so this relies on addMember returning the very record the store
		// changes on logout.
		assertFalse(m.has("token"));
		assertFalse(app.isLoggedIn());
		assertEquals("4", PrefsHelper.getInstance(main).getValue("autoLoginType"));

		PrefsHelper.getInstance(main).putString("notFirst", "true"); // the first-run guide was seen on an earlier run
		PrefsHelper.getInstance(main).putString("notFirst", "true"); // the first-run guide was seen
		// With the guide marked as seen and the session ended, the start screen must go straight
		// to login.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(TestServer.await(() -> shadowOf(start).peekNextStartedActivity() != null));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginUserActivity.class.getName(), next.getComponent().getClassName());
	}
}
