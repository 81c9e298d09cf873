/*
 * Drives the lawyer's own page under Robolectric against a StubServer that each test starts
 * afresh, with the lawyer signed in through signInLawyer. Each test builds LawyerMainActivity and
 * opens the user tab. It then follows the app by hand: it takes the next started intent from the
 * shadow and builds that screen with it, so screens are opened in the order the app starts them.
 * Results from child screens are handed back with receiveResult. Server effects are checked on the
 * lawyer's JSONObject row, which the server changes in place.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.signInLawyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestCamera;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lawyer's own page: the profile edited and saved, the app shared (the share stand-in shares nothing), signing out; a certificate photo uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LawyerOwnPageTest {

	@Test
	public void profileIsSavedTheAppSharedAndTheLawyerSignsOut() throws Exception {
		StubServer server = TestServer.start();
		// The returned row is read again after each save, because the assertions below expect the
		// server to write into this same object.
		final JSONObject lawyer = signInLawyer(server);
		final LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		main.findViewById(R.id.view_index_user).performClick();
		// The user tab's views exist only once its fragment is built, so await polls until tv_name
		// is found instead of reading it at once.
		assertTrue(TestServer.await(() -> main.findViewById(R.id.tv_name) != null));
		assertEquals("周律师", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("手机号码：" + lawyer.optString("mobile"), ((TextView) main.findViewById(R.id.tv_number)).getText().toString());

		main.findViewById(R.id.tv_edit_info).performClick();
		final IndexLawyerInfoActivity info = Robolectric.buildActivity(IndexLawyerInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.ll_info_nickname).performClick();
		// The nickname editor is started for a result, and this same intent is later passed to
		// receiveResult so the info screen can match the answer to its request.
		Intent toNickname = shadowOf(info).getNextStartedActivityForResult().intent;
		EditNicknameActivity nickname = Robolectric.buildActivity(EditNicknameActivity.class, toNickname).setup().get();
		((EditText) nickname.findViewById(R.id.et_name)).setText("周大状");
		nickname.findViewById(R.id.tv_info_save).performClick();
		// Without handing back the editor's result code and intent, the info screen would keep the
		// old nickname and the next assertion would fail.
		shadowOf(info).receiveResult(toNickname, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
		assertEquals("周大状", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
		info.findViewById(R.id.tv_info_save).performClick();
		// The info screen finishes only after the save call returns, so waiting on isFinishing
		// comes before reading the toast or the stored row.
		assertTrue(TestServer.await(() -> info.isFinishing()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("周大状", lawyer.optString("nickname"));
		// Both the server row and the in-app user are checked, so the save must update the cached
		// user as well as the server.
		assertEquals("周大状", MyApplication.getInstance().getUser().getNickname());

		main.findViewById(R.id.tv_7).performClick();
		LawyerShareActivity share = Robolectric.buildActivity(LawyerShareActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		share.findViewById(R.id.QQ).performClick();
		// The share outcome arrives asynchronously, so the latest toast is polled until it reads
		// 分享失败.
		assertTrue(TestServer.await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())));

		main.findViewById(R.id.tv_9).performClick();
		// Signing out asks for confirmation first, and only the dialog's OK button goes on to sign
		// out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(TestServer.await(() -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			// getNextStartedActivity removes the intent it returns, so each poll takes one started
			// intent and drops any that is not the login screen until the login screen turns up.
			return next != null && LoginUserActivity.class.getName().equals(next.getComponent().getClassName());
		}));
		assertFalse(MyApplication.getInstance().isLoggedIn());
		// The token is gone from the server row, so sign-out reaches the server and not only the
		// local logged-in flag.
		assertFalse(lawyer.has("token"));
	}

	@Test
	public void profileWithAServiceCityButNoDistrictIsSaved() throws Exception {
		StubServer server = TestServer.start();
		final JSONObject lawyer = signInLawyer(server);
		// 服务地区只选了省市, 登录时 app 存成 "省-市-"
		MyApplication.getInstance().getUser().setServiceCity("广东省-广州市-");
		final LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		main.findViewById(R.id.view_index_user).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.tv_edit_info) != null));
		main.findViewById(R.id.tv_edit_info).performClick();
		final IndexLawyerInfoActivity info = Robolectric.buildActivity(IndexLawyerInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The info screen shows the stored string unchanged, trailing dash included.
		assertEquals("广东省-广州市-", ((TextView) info.findViewById(R.id.tv_work_city)).getText().toString());
		info.findViewById(R.id.tv_info_save).performClick();
		assertTrue(TestServer.await(() -> info.isFinishing()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Worked example: "广东省-广州市-" gives province 广东省, city 广州市 and an empty third part, so the
		// test expects service_city 广州市 and an empty service_area.
		assertEquals("广州市", lawyer.optString("service_city"));
		assertEquals("", lawyer.optString("service_area"));
	}

	@Test
	public void certificatePhotoIsUploadedBesideTheOnesTheServerHolds() throws Exception {
		StubServer server = TestServer.start();
		final JSONObject lawyer = signInLawyer(server);
		// Seeds one type-3 certificate with image id 77 for this lawyer, so the certificate screen
		// has to load what the server already holds into its slots.
		server.store.insert("certificates", Api.obj("uid", lawyer.optString("uid"), "cer_type", "3", "imageid", "77", "path", "upload/c3.jpg"));
		final LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		main.findViewById(R.id.view_index_user).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.tv_edit_info) != null));
		main.findViewById(R.id.tv_edit_info).performClick();
		IndexLawyerInfoActivity info = Robolectric.buildActivity(IndexLawyerInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.tv_info_certificate).performClick();
		final MyCertificateActivity certs = Robolectric.buildActivity(MyCertificateActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		// Slots are read at type minus one: the seeded type 3 is expected in data[2], and the
		// type-1 photo below in data[0].
		assertTrue(TestServer.await(() -> certs.data[2].hasImage()));
		assertEquals("77", certs.data[2].getImageId());

		// 第一类证件拍一张照片，保存即上传
		certs.findViewById(R.id.right1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(certs).getNextStartedActivityForResult();
		// TestCamera.shoot is given the camera request the screen started and a size of 80 by 60.
		TestCamera.shoot(certs, camera.intent, 80, 60);
		certs.tv_save.performClick();
		assertTrue(TestServer.await(certs::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The new row is found by cer_type 1, and its imageid must equal the id the screen holds
		// in slot 0.
		JSONObject stored = server.store.find("certificates", "cer_type", "1");
		assertEquals(lawyer.optString("uid"), stored.optString("uid"));
		assertEquals(certs.data[0].getImageId(), stored.optString("imageid"));
		// Exactly two rows for the lawyer, the seeded type 3 and the new type 1, so saving adds
		// the photo without replacing or duplicating the existing certificate.
		assertEquals(2, server.store.where("certificates", "uid", lawyer.optString("uid")).size());
	}
}
