/*
 * Walks lawyer registration through its entry screen and step one against a StubServer. The entry
 * screen requests a code, which the test reads from the store's codes map, and with passwords
 * filled starts step one. Step one is filled and, once accepted, starts LawyerRegister2Activity
 * carrying everything gathered in a HashMap under "infoMap".
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** 律师注册：身份认证入口验证手机后进第一步，第一步执业证号核对通过后带着全部信息进第二步。 */
@RunWith(RobolectricTestRunner.class)
public class LawyerRegisterActivityTest {

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void stepOneHandsItsInfoOnToStepTwo() throws Exception {
		final StubServer server = TestServer.start();
		// The last eight digits of nanoTime, zero-padded: a value ending in 12345 gives
		// "13300012345", eleven digits, so each run is likely to use a number not yet registered.
		final String phone = "133" + String.format("%08d", System.nanoTime() % 100000000L);

		final LawyerRegisterAlterActivity alter = Robolectric.buildActivity(LawyerRegisterAlterActivity.class).setup().get();
		type(alter, R.id.et_phones, phone);
		alter.findViewById(R.id.tv_code).performClick();
		// The code request is asynchronous, and the stub records the code under the phone number,
		// which is how the test learns what to type.
		assertTrue(TestServer.await(() -> server.store.codes.containsKey(phone)));
		type(alter, R.id.et_code, server.store.codes.get(phone));
		type(alter, R.id.et_pwd, "abc123");
		type(alter, R.id.et_enter_pwd, "abc123");
		alter.findViewById(R.id.next).performClick();
		assertTrue(TestServer.await(() -> shadowOf(alter).peekNextStartedActivity() != null));
		Intent toStep1 = shadowOf(alter).getNextStartedActivity();

		final LawyerRegisterActivity step1 = Robolectric.buildActivity(LawyerRegisterActivity.class, toStep1).setup().get();
		type(step1, R.id.et_name, "陈律师");
		step1.findViewById(R.id.tv_woman).performClick();
		type(step1, R.id.et_identity, "11010519491231002X");
		// Builds the licence number from the 11-digit phone, for example "1440" + "13300012345" +
		// "99", 17 characters, so it differs from run to run.
		type(step1, R.id.et_zhiyen, "1440" + phone.substring(0, 11) + "99");
		type(step1, R.id.et_jigou, "广州某律师事务所");
		// setAddress is called directly instead of through a picker, and the "省-市" string is
		// expected to reach step two split into separate province and city keys.
		step1.setAddress("广东省-广州市", "type1");
		step1.findViewById(R.id.next).performClick();
		assertTrue(TestServer.await(() -> shadowOf(step1).peekNextStartedActivity() != null));

		Intent toStep2 = shadowOf(step1).getNextStartedActivity();
		assertEquals(LawyerRegister2Activity.class.getName(), toStep2.getComponent().getClassName());
		// The map carries fields from both screens, so phone and pwd from the entry screen must
		// survive through step one.
		HashMap info = (HashMap) toStep2.getSerializableExtra("infoMap");
		assertEquals(phone, info.get("phone"));
		assertEquals("abc123", info.get("pwd"));
		assertEquals("陈律师", info.get("real_name"));
		assertEquals("女", info.get("sex"));
		assertEquals("广东省", info.get("pract_bodies_province"));
		assertEquals("广州市", info.get("pract_bodies_city"));
	}
}
