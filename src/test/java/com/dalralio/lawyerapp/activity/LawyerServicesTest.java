/*
 * Orders a representation as a member, from grid position 6 through the representation screen to
 * its form. The member is signed in with a real name, and the form is expected to show that name
 * prefilled. The test checks that a short phone number is refused. It then checks that a valid
 * submit stores an order and hands its ids to LawyerPayLackActivity in an "infoMap" HashMap.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.phone;
import static com.dalralio.lawyerapp.activity.MainActivityTest.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The lawyer services grid (the home tab's 律师服务): a representation ordered and sent to payment. */
@RunWith(RobolectricTestRunner.class)
public class LawyerServicesTest {

	@Test
	public void representationIsOrderedFromTheServicesGrid() throws Exception {
		StubServer server = TestServer.start();
		JSONObject member = server.store.addMember(phone("132"), "123456", "1");
		Api.put(member, "realname", "陈女士");
		UserInfo user = TestServer.signIn(member, "0");
		// The real name is set on both the server row and the signed-in UserInfo, so the prefilled
		// self_name reads 陈女士 whichever copy the form uses.
		user.setRealName("陈女士");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LawyerServeActivity services = fromHome(main, R.id.view_lawyer_serve, LawyerServeActivity.class);
		((GridView) services.findViewById(R.id.grid)).performItemClick(null, 6, 6);
		LawyerRepresentActivity represent = Robolectric.buildActivity(LawyerRepresentActivity.class,
				shadowOf(services).getNextStartedActivity()).setup().get();
		represent.findViewById(R.id.ll_represent_serve).performClick();
		final LawyerRepresentServeActivity form = Robolectric.buildActivity(LawyerRepresentServeActivity.class,
				shadowOf(represent).getNextStartedActivity()).setup().get();
		// tv_money is filled asynchronously, so the test waits until the price shows before using
		// the form.
		assertTrue(TestServer.await(() -> ((TextView) form.findViewById(R.id.tv_money)).length() > 0));
		assertEquals("陈女士", ((EditText) form.findViewById(R.id.self_name)).getText().toString());

		((EditText) form.findViewById(R.id.other_name)).setText("李经理");
		((EditText) form.findViewById(R.id.other_phone)).setText("1391234");
		form.findViewById(R.id.tv_represent).performClick();
		// "1391234" has only seven digits, so the form rejects it with a toast and stays open.
		// With eleven digits the next click goes through.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.other_phone)).setText("13912345678");
		form.findViewById(R.id.tv_represent).performClick();
		assertTrue(TestServer.await(() -> form.isFinishing()));

		Intent toPay = shadowOf(form).getNextStartedActivity();
		assertEquals(LawyerPayLackActivity.class.getName(), toPay.getComponent().getClassName());
		HashMap pay = (HashMap) toPay.getSerializableExtra("infoMap");
		// orderid in the map keys the stored order, and pay_orderno must equal that order's
		// order_no.
		JSONObject order = server.store.get("orders", (String) pay.get("orderid"));
		assertEquals(order.optString("order_no"), pay.get("pay_orderno"));
		assertEquals("3", order.optString("advice_type"));
		assertEquals("李经理", order.optString("thirdname"));
		assertEquals("13912345678", order.optString("thirdphone"));
		// real_amount is held as a string with two decimals, so the comparison is textual.
		assertEquals("50.00", order.optString("real_amount"));
	}
}
