/*
 * Exercises user login through the popup on LoginUserActivity. One member with a fixed phone is
 * created for the whole class. loginAsUser fills the phone and password and taps login, and each
 * test waits for the asynchronous server reply. The success case checks the session on
 * MyApplication, the saved preferences and the start of MainActivity. The failure case checks the
 * toast and that nothing was started or finished.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.PrefsHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** User login from the login screen, through BaseLoginActivity and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginActivityTest {
	private static final String PHONE = "13912345678";

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer server = TestServer.start();
		// Adds the member only when no type "1" member with this phone exists, so repeated server
		// starts do not create a duplicate account.
		if (server.store.memberByMobile(PHONE, "1") == null) {
			server.store.addMember(PHONE, "secret1", "1");
		}
	}

	private static LoginUserActivity loginAsUser(String password) {
		LoginUserActivity activity = Robolectric.buildActivity(LoginUserActivity.class).setup().get();
		activity.findViewById(R.id.tv_user).performClick();
		// The login form is the content of the latest popup window, shown after tapping tv_user,
		// not part of the activity's own layout.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_phones)).setText(PHONE);
		((EditText) popup.findViewById(R.id.et_pwd)).setText(password);
		popup.findViewById(R.id.tv_login).performClick();
		return activity;
	}

	@Test
	public void successSavesTheSessionAndOpensTheUserHome() throws Exception {
		final LoginUserActivity activity = loginAsUser("secret1");
		// peek leaves the intent queued so getNextStartedActivity below can still take it.
		assertTrue(TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserInfo user = MyApplication.getInstance().getUser();
		assertTrue(MyApplication.getInstance().isLoggedIn());
		assertFalse(user.getToken().isEmpty());
		// 今天还没签到：论坛的签到按钮可点
		assertEquals("未签到", user.getSignStatus());
		PrefsHelper prefs = PrefsHelper.getInstance(activity);
		assertEquals("3", prefs.getValue("autoLoginType"));
		assertEquals("0", prefs.getValue("loginUserType"));
		assertEquals(user.getUid(), prefs.getValue("lastUserUid"));
		// The phone number is saved base64-encoded and must decode back to PHONE.
		assertEquals(PHONE, CommonUtils.base64Decode(prefs.getValue("Phone_num")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheReasonAndStaysOnLogin() throws Exception {
		final LoginUserActivity activity = loginAsUser("wrong-pass");
		assertTrue(TestServer.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(MyApplication.getInstance().isLoggedIn());
		// On failure no screen is started, so the queue of started activities is empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
