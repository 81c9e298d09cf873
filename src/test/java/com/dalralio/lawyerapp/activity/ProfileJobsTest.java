/*
 * Edits a member's profile through the info screen opened from the home "my" tab. Nickname and
 * email each go through their own edit screen, and each result is passed back by hand; the avatar
 * goes through a camera shot followed by a crop. Saving the info screen must then push every
 * change to the stub server and to the local UserInfo, finishing with result code 101. m is the
 * store's record, so its fields show what the server received.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestCamera;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/** 我的资料：改昵称、邮箱，拍照换头像，保存后服务器和本地资料都更新，首页收到头像已改。 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Types into one field and presses that edit screen's save button; the name and email screens
	 * share the id tv_info_save.
	 */
	private static void edit(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
		screen.findViewById(R.id.tv_info_save).performClick();
	}

	@Test
	public void editNicknameEmailAndHeadThenSave() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("132" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		UserInfo user = TestServer.signIn(m, "0");
		user.setNickname(m.optString("nickname"));
		// The city is held locally as "province-city"; the assertion below expects the server to
		// receive only the part after the hyphen, "广州".
		user.setCity("广东-广州");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.view_index_my).performClick();
		// The "my" tab's content may not exist right after the click, so the test waits for
		// tv_edit_info to appear before pressing it.
		assertTrue(TestServer.await(() -> main.findViewById(R.id.tv_edit_info) != null));
		main.findViewById(R.id.tv_edit_info).performClick();
		ShadowActivity.IntentForResult toInfo = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(51, toInfo.requestCode);
		IndexMyInfoActivity info = Robolectric.buildActivity(IndexMyInfoActivity.class, toInfo.intent).setup().get();
		assertEquals(m.optString("nickname"), ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());

		// 昵称：用姓名编辑界面改
		info.findViewById(R.id.ll_info_nickname).performClick();
		ShadowActivity.IntentForResult toName = shadowOf(info).getNextStartedActivityForResult();
		EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class, toName.intent).setup().get();
		// The leading and trailing spaces check that the nickname is trimmed before it comes back
		// to the info screen.
		edit(name, R.id.et_name, "  小张律师迷 ");
		shadowOf(info).receiveResult(toName.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		assertEquals("小张律师迷", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());

		info.findViewById(R.id.ll_info_email).performClick();
		ShadowActivity.IntentForResult toEmail = shadowOf(info).getNextStartedActivityForResult();
		EditEmailActivity email = Robolectric.buildActivity(EditEmailActivity.class, toEmail.intent).setup().get();
		edit(email, R.id.et_email, "zhang@example.com");
		shadowOf(info).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
		assertEquals("zhang@example.com", ((TextView) info.findViewById(R.id.tv_email)).getText().toString());

		// 头像：拍照、剪裁
		info.findViewById(R.id.ll_head).performClick();
		// The avatar picker is a PopupWindow, not an activity, so its photograph entry is reached
		// through the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photograph).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		// Once the camera request is answered, the info screen is expected to start a crop request
		// of its own.
		TestCamera.shoot(info, camera.intent, 60, 60);
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result carries RESULT_OK and no data intent.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);

		info.findViewById(R.id.tv_info_save).performClick();
		// The wait on isFinishing gates the server-side checks that follow.
		assertTrue(TestServer.await(info::isFinishing));
		assertEquals(101, shadowOf(info).getResultCode());
		assertEquals("小张律师迷", m.optString("nickname"));
		assertEquals("zhang@example.com", m.optString("email"));
		assertEquals("广州", m.optString("city"));
		// The avatar is only checked for containing "upload/", and the local user must hold the
		// exact path the server stored.
		assertTrue(m.optString("avatar").contains("upload/"));
		assertEquals("小张律师迷", user.getNickname());
		assertEquals(m.optString("avatar"), user.getAvatar());
	}
}
