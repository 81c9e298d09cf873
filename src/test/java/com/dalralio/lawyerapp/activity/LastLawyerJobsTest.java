/*
 * Signs in a member whose "authenticate" is already "2" and opens the main screen before each
 * test. The document-audit test fills the audit form through its goal buttons, picker dialogs and
 * date wheel, submits it and follows the launch to the service template, then compares the stored
 * order's detail with what was entered. The face test starts the face camera for result and checks
 * that the returned path points to a file that was written.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.phone;
import static com.dalralio.lawyerapp.activity.MainActivityTest.fromHome;
import static com.dalralio.lawyerapp.activity.OrderJobsTest.pickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A document-audit order and the face picture for identity checks. */
@RunWith(RobolectricTestRunner.class)
public class LastLawyerJobsTest {
	private StubServer server;
	private JSONObject member;
	/**
	 * Created in setup, so both tests start from the signed-in home screen.
	 */
	private MainActivity main;

	@Before
	public void signIn() throws Exception {
		server = TestServer.start();
		member = server.store.addMember(phone("134"), "123456", "1");
		// Sets the member as already authenticated, so the service screens open without sending
		// the user through identity steps.
		Api.put(member, "authenticate", "2");
		TestServer.signIn(member, "0");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void documentAuditIsOrdered() throws Exception {
		LawyerServeActivity services = fromHome(main, R.id.view_lawyer_serve, LawyerServeActivity.class);
		((GridView) services.findViewById(R.id.grid)).performItemClick(null, 4, 4);
		LawyerAuditFileActivity form = Robolectric.buildActivity(LawyerAuditFileActivity.class, shadowOf(services).getNextStartedActivity()).setup().get();
		// Goals 1 and 3 are stored together as review "1,3".
		form.findViewById(R.id.goal1).performClick();
		form.findViewById(R.id.goal3).performClick();
		form.findViewById(R.id.ll_field).performClick();
		// Picking the second entry stores law_type "2", and picking the first entry below stores
		// entrust_type "1", so each stored value is one more than the picked index.
		pickInDialog(1);
		form.findViewById(R.id.ll_info).performClick();
		pickInDialog(0);
		form.findViewById(R.id.ll_time).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.wheel_year)).setCurrentItem(1);
		date.findViewById(R.id.dialog_ensure_button_sure).performClick();
		String day = ((TextView) form.findViewById(R.id.tv_time)).getText().toString();
		((EditText) form.findViewById(R.id.add_content)).setText("股权转让协议");
		// The price button submits the form, and it finishes only once the server has replied.
		form.findViewById(R.id.tv_price).performClick();

		assertTrue(TestServer.await(() -> form.isFinishing()));
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ServeTemplet1Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("审核文书", next.getStringExtra("title"));
		// Looks the order up by the id passed to the template screen, which ties the launch to the
		// stored row.
		JSONObject order = server.store.get("orders", next.getStringExtra("OrderId"));
		assertEquals(order.optString("order_no"), next.getStringExtra("order_no"));
		assertEquals(member.optString("uid"), order.optString("uid"));
		assertEquals("4", order.optString("service_type"));
		JSONObject detail = order.getJSONObject("detail");
		assertEquals("1,3", detail.optString("review"));
		assertEquals("2", detail.optString("law_type"));
		assertEquals("1", detail.optString("entrust_type"));
		assertEquals(day, detail.optString("transfer"));
		assertEquals("股权转让协议", detail.optString("uses"));
	}

	@Test
	public void takenFacePictureIsSavedAndReturned() throws Exception {
		// 7 is an arbitrary request code; the test only checks that it is passed through.
		ActivityLauncher.startTakeFacePic(main, 7);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		TakeFacePicActivity take = Robolectric.buildActivity(TakeFacePicActivity.class, started.intent).setup().get();
		take.findViewById(R.id.tv_take_photo).performClick();
		assertEquals(100, shadowOf(take).getResultCode());
		// The screen returns 100 and the path of the picture it saved, which must exist as a
		// regular file.
		assertTrue(new File(shadowOf(take).getResultIntent().getStringExtra("filePath")).isFile());
	}
}
