/*
 * Sets the signing password for a logged-in member. The screen prefills the phone from UserInfo
 * and requests a code, which the stub server records in store.codes. The test then submits that
 * code with the new password typed twice. The member record must hold the new sign_password while
 * the login password stays "login123".
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignPasswordActivityTest {

	@Test
	public void signingPasswordIsSetAfterTheCodeAndLoginPasswordStays() throws Exception {
		final StubServer server = TestServer.start();
		// Dividing by 10 leaves eight digits, so 112345678 becomes 11234567 and the phone becomes
		// "13711234567".
		final String phone = "137" + (System.nanoTime() % 100000000L + 100000000L) / 10;
		final JSONObject me = server.store.addMember(phone, "login123", "1");
		UserInfo user = MyApplication.getInstance().getUser();
		user.setUid(me.optString("uid"));
		user.setToken(server.store.newToken(me));
		user.setPhone(phone);
		MyApplication.getInstance().setLoggedIn(true);

		final SignPasswordActivity screen = Robolectric.buildActivity(SignPasswordActivity.class).setup().get();
		assertEquals(phone, ((EditText) screen.findViewById(R.id.et_phones)).getText().toString());
		screen.findViewById(R.id.tv_code).performClick();
		// The code is read back from the store's codes map by phone, so the request must reach the
		// server before it can be typed in.
		assertTrue(TestServer.await(() -> server.store.codes.containsKey(phone)));
		((EditText) screen.findViewById(R.id.et_code)).setText(server.store.codes.get(phone));
		((EditText) screen.findViewById(R.id.et_pwd)).setText("sign666");
		((EditText) screen.findViewById(R.id.et_enter_pwd)).setText("sign666");
		screen.findViewById(R.id.tv_submit).performClick();
		assertTrue(TestServer.await(screen::isFinishing));
		assertEquals("sign666", me.optString("sign_password"));
		assertEquals("login123", me.optString("password"));
	}
}
