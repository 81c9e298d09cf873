/*
 * Drives the identity screens through Robolectric with a signed-in user set up before each test.
 * Reading an ID card opens the capture screen, which shows an initialization failure and returns
 * nothing, so the read screen starts no next step. Face checking goes from the card-entry screen
 * to the face camera, and the returned photo ends in a toast that the face service is unavailable.
 * Two further tests use a started stub server to check sign-password matching on the info screen
 * and the three-photo real-name flow, whose result code 100 is passed back up each waiting screen.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestCamera;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 身份识别：读身份证走 OCR 替身（初始化失败，不进下一步）；人脸核验走人脸替身（服务不可用）。 */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {

	/**
	 * Runs before every test so that each screen finds a token and a logged-in flag; the tests
	 * that start a stub server replace these with a real sign-in or token.
	 */
	@Before
	public void signIn() {
		MyApplication.getInstance().getUser().setToken("t");
		MyApplication.getInstance().setLoggedIn(true);
	}

	@Test
	public void idCardReadingEndsAtTheOcrStandIn() {
		IdcardInfoReadActivity read = Robolectric.buildActivity(IdcardInfoReadActivity.class).setup().get();
		read.findViewById(R.id.tv_read).performClick();
		ShadowActivity.IntentForResult toCapture = shadowOf(read).getNextStartedActivityForResult();
		// 66 is the request code the read screen uses for the capture screen; its result is fed
		// back below.
		assertEquals(66, toCapture.requestCode);
		TakeIdentityPicActivity2 capture = Robolectric.buildActivity(TakeIdentityPicActivity2.class, toCapture.intent).setup().get();
		assertEquals("初始化失败", ((TextView) capture.findViewById(R.id.tv_result)).getText().toString());
		// Because OCR setup failed, the capture screen holds no capture object, and the back
		// button is its only way out.
		assertNull(capture.ocrCapture);

		capture.findViewById(R.id.iv_back).performClick();
		// Passes the capture screen's own result code and intent to the read screen, as the
		// framework would on return; nothing new is then started.
		shadowOf(read).receiveResult(toCapture.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertNull(shadowOf(read).getNextStartedActivityForResult());
	}

	@Test
	public void faceCheckEndsAtTheFaceStandIn() throws Exception {
		// Three bytes are enough for the files to exist. Their content is never decoded before the
		// face-service toast is checked.
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "idcard.jpg");
		File face = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
		for (File f : new File[] { card, face }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[] { 1, 2, 3 });
			out.close();
		}
		IdcardInfoReadActivity read = Robolectric.buildActivity(IdcardInfoReadActivity.class).setup().get();
		ActivityLauncher.startIdcardInfoEnter(read, card.getPath(), "张三", "110101199003074514");
		ShadowActivity.IntentForResult toEnter = shadowOf(read).getNextStartedActivityForResult();
		// 67 marks the card-entry screen, which differs from the 66 used for capture.
		assertEquals(67, toEnter.requestCode);
		IdcardInfoEnterActivity enter = Robolectric.buildActivity(IdcardInfoEnterActivity.class, toEnter.intent).setup().get();
		assertEquals("张三", ((TextView) enter.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("110101199003074514", ((TextView) enter.findViewById(R.id.tv_idcard)).getText().toString());

		enter.findViewById(R.id.tv_enter).performClick();
		// The confirm dialog must be accepted before the face camera is started for result.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		ShadowActivity.IntentForResult toFace = shadowOf(enter).getNextStartedActivityForResult();
		assertEquals(TakeFacePicActivity.class.getName(), toFace.intent.getComponent().getClassName());
		assertEquals(66, toFace.requestCode);
		// Hands back result code 100 with the face photo path, as the face camera would.
		shadowOf(enter).receiveResult(toFace.intent, 100, new Intent().putExtra("filePath", face.getPath()));
		// The face step completes off the main thread, so the test polls for the toast and does
		// not read it once.
		assertTrue(TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("人脸识别服务不可用")));
		assertTrue(enter.findViewById(R.id.tv_enter).isEnabled());
		assertNull(shadowOf(enter).getNextStartedActivityForResult());
		// No result has been set, so the entry screen keeps the default RESULT_CANCELED and has
		// not finished.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(enter).getResultCode());

		// 人脸照片读不出来时，按钮恢复可点，可以再拍一次
		shadowOf(enter).receiveResult(toFace.intent, 100, new Intent().putExtra("filePath", face.getPath() + ".missing"));
		// A path to a file that does not exist must also leave the button enabled.
		assertTrue(enter.findViewById(R.id.tv_enter).isEnabled());
	}

	@Test
	public void infoEnterRefusesAMismatchedSignPasswordAndLetsSaveBeTappedAgain() throws Exception {
		StubServer server = TestServer.start();
		// The nanoTime remainder plus 100000000 makes the mobile change from run to run; for
		// example 123456789012 gives 56789012, then 156789012, so the mobile is "135156789012".
		JSONObject m = server.store.addMember("135" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		TestServer.signIn(m, "1");
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "idcard.jpg");
		File face = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
		for (File f : new File[] { card, face }) {
			FileOutputStream out = new FileOutputStream(f);
			// Unlike the face-check test, these are real 8x8 JPEGs, so the upload step can decode
			// them.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		}
		IdcardInfoEnterActivity idcard = Robolectric.buildActivity(IdcardInfoEnterActivity.class).setup().get();
		ActivityLauncher.startInfoEnter(idcard, "张三", "110101199003074514", card.getPath(), face.getPath());
		Intent toInfo = shadowOf(idcard).getNextStartedActivityForResult().intent;
		InfoEnterActivity info = Robolectric.buildActivity(InfoEnterActivity.class, toInfo).setup().get();
		((EditText) info.findViewById(R.id.et_pwd)).setText("123456");
		((EditText) info.findViewById(R.id.et_enter_pwd)).setText("654321");
		info.findViewById(R.id.tv_info_save).performClick();
		// The result is not asserted here; the assertEquals on the next line reports the toast
		// that was actually shown.
		TestServer.await(() -> "两次输入的签名密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("两次输入的签名密码不一致", ShadowToast.getTextOfLatestToast());
		// An unset "authenticate" reads as "0", so the member's record is still untouched after
		// the refused save.
		assertEquals("0", m.optString("authenticate", "0"));
		assertFalse(info.isFinishing());

		// 改正确认密码后再点保存：同一页面重新提交并通过认证
		((EditText) info.findViewById(R.id.et_enter_pwd)).setText("123456");
		info.findViewById(R.id.tv_info_save).performClick();
		// The second save goes to the server, so the test waits for the screen to finish before
		// reading its result.
		assertTrue(TestServer.await(info::isFinishing));
		assertEquals(100, shadowOf(info).getResultCode());
		// "2" is the value the stub server stores once the info-entry submission passes.
		assertEquals("2", m.optString("authenticate"));
	}

	@Test
	public void realNameCertificationUploadsThreePhotosAndWaitsForReview() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("134" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));

		final IdentityRenZheng state = Robolectric.buildActivity(IdentityRenZheng.class).setup().get();
		final TextView shown = (TextView) state.findViewById(R.id.tv_rengzheng_state);
		// The state label is filled in from the server, so the test waits for "未认证" before
		// clicking through.
		assertTrue(TestServer.await(() -> "未认证".equals(shown.getText().toString())));
		state.findViewById(R.id.tv_renzheng_1).performClick();
		ShadowActivity.IntentForResult toLoad1 = shadowOf(state).getNextStartedActivityForResult();
		// 28 is the request code for step 1, and the same intent is used when the result is passed
		// back at the end.
		assertEquals(28, toLoad1.requestCode);
		IdentityLoad1Activity load1 = Robolectric.buildActivity(IdentityLoad1Activity.class, toLoad1.intent).setup().get();
		((EditText) load1.findViewById(R.id.name)).setText("张三");
		((EditText) load1.findViewById(R.id.idcard)).setText("110101199003074514");
		((EditText) load1.findViewById(R.id.sign_pwd)).setText("123456");
		((EditText) load1.findViewById(R.id.sign_pwd_enter)).setText("123457");
		load1.findViewById(R.id.next).performClick();
		// The mismatch is rejected on the device with no server call, so the toast is already
		// there when the click returns.
		assertEquals("两次输入的签署密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) load1.findViewById(R.id.sign_pwd_enter)).setText("123456");
		load1.findViewById(R.id.next).performClick();
		ShadowActivity.IntentForResult toLoad2 = shadowOf(load1).getNextStartedActivityForResult();
		final IdentityLoad2Activity load2 = Robolectric.buildActivity(IdentityLoad2Activity.class, toLoad2.intent).setup().get();

		// 手持证件照、正面、反面各拍一张
		for (int slot : new int[] { R.id.view_img1, R.id.view_img2, R.id.view_img3 }) {
			load2.findViewById(slot).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.tv_photograph).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(load2).getNextStartedActivityForResult();
			TestCamera.shoot(load2, camera.intent, 60, 40);
		}
		load2.findViewById(R.id.tv_submit).performClick();
		assertTrue(TestServer.await(load2::isFinishing));
		assertEquals(100, shadowOf(load2).getResultCode());
		assertEquals("张三", MyApplication.getInstance().getUser().getName());
		assertEquals("张三", m.optString("realname"));
		// One stored file row per slot for this uid confirms that all three photos were uploaded.
		assertEquals(3, server.store.where("files", "uid", m.optString("uid")).size());

		// 结果一路交回：填写页、认证页都以 100 关闭
		shadowOf(load1).receiveResult(toLoad2.intent, 100, null);
		assertEquals(100, shadowOf(load1).getResultCode());
		shadowOf(state).receiveResult(toLoad1.intent, 100, null);
		assertTrue(state.isFinishing());
		assertEquals(100, shadowOf(state).getResultCode());
	}
}
