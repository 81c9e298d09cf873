/*
 * Covers lawyer certification against a stub server. A helper stands in for the camera: it writes
 * a real JPEG to the output Uri the screen asked for and then returns RESULT_OK. The first test
 * moves the registration data through step 2 (two photos uploaded) and step 3 (two fields chosen),
 * checks the stored lawyer, then signs in as that lawyer, sees the certification under review and
 * is refused an order grab. The second test resubmits papers with a practice number that is
 * already taken and expects a refusal while the screen stays open.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.call;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.hall;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.order;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.phone;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.utils.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lawyer registration steps 2 and 3 (papers photographed and uploaded, fields chosen), then the certification under review. */
@RunWith(RobolectricTestRunner.class)
public class LawyerCertifyTest {

	/** The camera app: takes the picture into the Uri the screen asked for. */
	private static void photograph(Activity screen, int slot) throws Exception {
		// The slot opens a popup, and its photograph option starts the camera for result with an
		// output Uri.
		screen.findViewById(slot).performClick();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photograph).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Also removes the same camera start from the plain started-activity queue, so a later
		// peekNextStartedActivity sees only the next screen.
		shadowOf(screen).getNextStartedActivity();
		// The "output" extra (MediaStore.EXTRA_OUTPUT) holds the file Uri, and the screen reads
		// the picture from there, not from the result intent.
		File out = new File(((Uri) camera.getParcelableExtra("output")).getPath());
		// The directory may not exist in the test file system, and FileOutputStream would fail
		// without it.
		out.getParentFile().mkdirs();
		try (FileOutputStream jpeg = new FileOutputStream(out)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		}
		// The result data is null because the picture is already in the output file.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void registersWithPapersAndFieldsThenWaitsForReview() throws Exception {
		final StubServer server = TestServer.start();
		// "%08d" pads the remainder to eight digits; for example nanoTime 987654321098 leaves
		// 54321098, so the mobile is "13454321098".
		final String mobile = "134" + String.format("%08d", System.nanoTime() % 100000000L);
		// Built from the mobile, so the practice number is new on each run and does not clash with
		// the seeded one used in the other test.
		final String practNo = "1440" + mobile + "77";
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("phone", mobile);
		info.put("pwd", "abc123");
		info.put("real_name", "林律师");
		info.put("sex", "女");
		info.put("identity", "11010519491231002X");
		info.put("zhiyen", practNo);
		info.put("jigou", "广州某律师事务所");
		info.put("pract_bodies_province", "广东省");
		info.put("pract_bodies_city", "广州市");
		Intent toStep2 = new Intent(RuntimeEnvironment.getApplication(), LawyerRegister2Activity.class).putExtra("infoMap", info);

		final LawyerRegister2Activity step2 = Robolectric.buildActivity(LawyerRegister2Activity.class, toStep2).setup().get();
		step2.findViewById(R.id.next).performClick();
		// The screen checks for photos on the device first, so the toast is there before any
		// upload.
		assertEquals("请先上传证件照片", ShadowToast.getTextOfLatestToast());
		photograph(step2, R.id.iv_lawyer);
		photograph(step2, R.id.iv_idcard);
		step2.findViewById(R.id.next).performClick();
		// Uploading and moving on run asynchronously, so the test waits until step 3 has been
		// started.
		assertTrue(TestServer.await(() -> shadowOf(step2).peekNextStartedActivity() != null));
		Intent toStep3 = shadowOf(step2).getNextStartedActivity();

		final LawyerRegister3Activity step3 = Robolectric.buildActivity(LawyerRegister3Activity.class, toStep3).setup().get();
		assertTrue(TestServer.await(() -> step3.findViewById(R.id.grid) != null
				&& ((GridView) step3.findViewById(R.id.grid)).getCount() > 3));
		GridView fields = (GridView) step3.findViewById(R.id.grid);
		fields.performItemClick(null, 0, 0);
		// Positions 0 and 3 become skilled_in "1,4", each position plus one.
		fields.performItemClick(null, 3, 3);
		step3.findViewById(R.id.next).performClick();
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.to_index) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.to_index).performClick();
		assertEquals(LoginUserActivity.class.getName(),
				shadowOf(step3).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// the registration steps close, so going back from the login screen leaves the app
		assertTrue(TestServer.await(() -> step2.isFinishing() && step3.isFinishing()));

		// Type "2" looks the mobile up among lawyer members and not among clients.
		JSONObject lawyer = server.store.memberByMobile(mobile, "2");
		assertEquals("1,4", lawyer.optString("skilled_in"));
		assertEquals("[\"1\",\"4\"]", lawyer.optJSONArray("law_types").toString());
		assertEquals(practNo, lawyer.optString("pract_no"));
		assertNotNull(server.store.get("files", lawyer.optString("pract_imageid")));
		assertNotNull(server.store.get("files", lawyer.optString("identity_card_imageid")));

		// signed in (what the lawyer login keeps), the certification shows as under review and grabbing waits for it
		JSONObject login = call("LawyerLogin", "mobile", mobile, "password", "abc123");
		UserInfo user = new UserInfo();
		JsonParser.parseUserInfo(login.toString(), user);
		MyApplication.getInstance().setUser(user);
		MyApplication.getInstance().saveLoginInfo("3", mobile, "abc123", "1");
		final QualityInformationActivity quality = Robolectric.buildActivity(QualityInformationActivity.class).setup().get();
		assertTrue(TestServer.await(() -> "审核中".equals(((TextView) quality.findViewById(R.id.state)).getText().toString())));
		assertEquals(practNo, ((TextView) quality.findViewById(R.id.work_id)).getText().toString());

		JSONObject client = server.store.addMember(phone("133"), "123456", "1");
		final JSONObject o = order(server, client, "1", Api.nowSeconds());
		// Assigns the order to a lawyer, which is assumed to make it show in the order hall.
		Api.put(o, "law_id", "1");
		LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		final IndexLawyerQiandan hall = hall(main);
		assertTrue(TestServer.await(() -> row(hall, o.optString("id")) != null));
		row(hall, o.optString("id")).findViewById(R.id.iv_qiangdan).performClick();
		// The grab is refused because the practice certification is still under review.
		assertTrue(TestServer.await(() -> "您的执业认证正在审核中".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void resubmittingWithAnotherLawyersPractNoShowsTheRefusalAndStaysOpen() throws Exception {
		final StubServer server = TestServer.start();
		// Signs in a member created with type "2", so the quality screen submits as a lawyer.
		TestServer.signIn(server.store.addMember(phone("138"), "123456", "2"), "1");
		final QualityInformationActivity quality = Robolectric.buildActivity(QualityInformationActivity.class).setup().get();
		((TextView) quality.findViewById(R.id.name)).setText("周律师");
		((TextView) quality.findViewById(R.id.idcard)).setText("11010519491231002X");
		// the seeded 王律师 already holds this number
		((TextView) quality.findViewById(R.id.work_id)).setText("14401201010000001");
		((TextView) quality.findViewById(R.id.company_name)).setText("广州某律师事务所");
		photograph(quality, R.id.ll_pract);
		quality.findViewById(R.id.commit).performClick();
		// The server rejects the duplicate practice number; the toast shows its message and the
		// screen does not finish.
		assertTrue(TestServer.await(() -> "该执业证号已被使用".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(quality.isFinishing());
	}
}
