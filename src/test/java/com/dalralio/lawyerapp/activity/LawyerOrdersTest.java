/*
 * Tests of the lawyer's order screens run against the stub server with a signed-in lawyer and a
 * user member. Orders are seeded through the shared order helper and assigned to this lawyer in a
 * chosen status. The screens are then reached through the main activity's workbench pager or the
 * my-services list. Helpers read and click list rows by order id across CaseRecord and
 * CaseDocument rows. The second test drives the other party's side through call (quote, select,
 * pay) so that the server's messages lead the lawyer to the payment-reminder screen and then the
 * service screen.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.call;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.order;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.phone;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.signInLawyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.CaseDocument;
import com.dalralio.lawyerapp.model.CaseRecord;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The lawyer's orders: the workbench by state, a representation's call to the third party, an entrustment pressed for payment and then served. */
@RunWith(RobolectricTestRunner.class)
public class LawyerOrdersTest {
	private StubServer server;
	private JSONObject lawyer;
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		lawyer = signInLawyer(server);
		user = server.store.addMember(phone("135"), "123456", "1");
		Api.put(user, "realname", "陈女士");
	}

	/** An order of the user that this lawyer took, in the given status. */
	private JSONObject taken(String adviceType, String status) {
		// The order is built as the user left it, then given the status, this lawyer's uid and a
		// served_at time.
		JSONObject o = order(server, user, adviceType, Api.nowSeconds());
		Api.put(o, "status", status);
		Api.put(o, "lawyer_uid", lawyer.optString("uid"));
		Api.put(o, "served_at", Api.nowSeconds());
		return o;
	}

	/** Ids of the rows a list shows (CaseRecord or CaseDocument rows, by their order id). */
	private static List<String> ids(ListView list) {
		// Rows of other types, such as header placeholders, are skipped, so indexes here count
		// only CaseRecord and CaseDocument rows.
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof CaseRecord) {
				out.add(((CaseRecord) item).getCaseNo());
			} else if (item instanceof CaseDocument) {
				out.add(((CaseDocument) item).getUrl());
			}
		}
		return out;
	}

	/** Clicks the row of order id (of message type mode, for message rows; 0 for any). */
	private static void click(ListView list, String id, int mode) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// A CaseRecord matches on its case number alone. A CaseDocument also has to match
			// mode, unless mode is 0.
			boolean match = item instanceof CaseRecord ? ((CaseRecord) item).getCaseNo().equals(id)
					: item instanceof CaseDocument && ((CaseDocument) item).getUrl().equals(id)
							&& (mode == 0 || ((CaseDocument) item).getMode() == mode);
			if (match) {
				// The click goes through the list with a freshly built row view, so the list's
				// item-click listener runs as a tap would.
				list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
				return;
			}
		}
		// A missing row fails the test at once rather than silently doing nothing.
		throw new AssertionError("no row for order " + id);
	}

	private static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static Fragment page(LawyerMainActivity main, int index) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>", so this
		// returns null until the pager has created that page.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.computer_viewpager + ":" + index);
	}

	@Test
	public void workbenchListsByStateAndARepresentationCallsTheThirdParty() throws Exception {
		// Two phone orders in status "2" and "3", a representation (advice_type 3) and an
		// entrustment are all assigned to the lawyer.
		final JSONObject serving = taken("1", "2");
		final JSONObject done = taken("1", "3");
		Api.put(done, "feedback", Api.obj("advisory", "劳动仲裁", "legal_basis", "劳动合同法", "proposal", "申请仲裁"));
		JSONObject represent = taken("3", "2");
		Api.put(represent, "call_status", "1");
		Api.put(represent, "username", "陈女士");
		Api.put(represent, "thirdname", "李经理");
		Api.put(represent, "thirdphone", "13912345678");
		Api.put(represent, "amount", "50.00");
		JSONObject talk = taken("2", "3");

		final LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		main.findViewById(R.id.view_index_order).performClick();
		assertTrue(TestServer.await(() -> {
			// Each poll idles the looper 50 ms, so the pager can attach its pages before they are
			// looked up.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return page(main, 0) != null && page(main, 1) != null && page(main, 0).getView() != null;
		}));
		final ListView phoneOrders = list(page(main, 0).getView(), R.id.pull_lv);
		assertTrue(TestServer.await(() -> ids(phoneOrders).contains(serving.optString("id"))
				&& ids(phoneOrders).contains(done.optString("id"))));
		// The filter keeps the status-"2" order and drops the status-"3" one.
		page(main, 0).getView().findViewById(R.id.tv_no_service).performClick();
		assertTrue(TestServer.await(() -> !ids(phoneOrders).contains(done.optString("id"))));
		assertTrue(ids(phoneOrders).contains(serving.optString("id")));

		// an entrustment's row names the field its talk form sent (side 4, 国际事务)
		final ListView entrustments = list(page(main, 2).getView(), R.id.pull_lv);
		assertTrue(TestServer.await(() -> ids(entrustments).contains(talk.optString("id"))));
		// The adapter's positions include the list's header views, which ids skips, so the header
		// count is added back to reach the row.
		int at = entrustments.getHeaderViewsCount() + ids(entrustments).indexOf(talk.optString("id"));
		View row = entrustments.getAdapter().getView(at, null, entrustments);
		assertEquals("国际事务", ((TextView) row.findViewById(R.id.tv_txt2)).getText().toString());

		// a representation whose client was called: its detail calls the third party
		final ListView representations = list(page(main, 1).getView(), R.id.pull_lv);
		assertTrue(TestServer.await(() -> ids(representations).contains(represent.optString("id"))));
		click(representations, represent.optString("id"), 0);
		Intent toDetail = shadowOf(main).getNextStartedActivity();
		assertEquals(RepresentOrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		final RepresentOrderDetailActivity detail = Robolectric.buildActivity(RepresentOrderDetailActivity.class, toDetail)
				.setup().get();
		assertTrue(TestServer.await(() -> detail.findViewById(R.id.ll_call_phone).getVisibility() == View.VISIBLE));
		// The representation detail shows one call to the third party remaining.
		assertEquals("剩余1次", ((TextView) detail.findViewById(R.id.tv_phone_times)).getText().toString());
		detail.findViewById(R.id.ll_call_phone).performClick();
		Intent toCall = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The third party's number is passed to the calling screen in the beigaoPhone extra.
		assertEquals("13912345678", toCall.getStringExtra("beigaoPhone"));
		final LawyerCallBeiGaoServeing2 call = Robolectric.buildActivity(LawyerCallBeiGaoServeing2.class, toCall).setup().get();
		call.findViewById(R.id.ll_call).performClick();
		assertTrue(TestServer.await(() -> "呼叫失败".equals(((TextView) call.findViewById(R.id.tv_tip)).getText().toString())));
	}

	@Test
	public void entrustmentChosenIsPressedForPaymentThenServedOncePaid() throws Exception {
		final JSONObject o = order(server, user, "2", Api.nowSeconds());
		String lawyerToken = lawyer.optString("token");
		String userToken = server.store.newToken(user);
		// The lawyer quotes 500 through the API, and the id of the created grab is what the user
		// then selects.
		String grab = call("lawyerBaojia", "token", lawyerToken, "advice_type", 2, "id", o.optString("id"), "money", 500,
				"plan", "起草并审核劳动仲裁申请书").getJSONObject("data").getString("id");
		call("SelectLawyer", "token", userToken, "id", grab);

		LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		main.findViewById(R.id.view_index_user).performClick();
		// The wait result is ignored, but the click below fails with a NullPointerException if
		// tv_2 never appears.
		TestServer.await(() -> main.findViewById(R.id.tv_2) != null);
		main.findViewById(R.id.tv_2).performClick();
		Intent toServices = shadowOf(main).getNextStartedActivity();
		final MyServeActivity services = Robolectric.buildActivity(MyServeActivity.class, toServices).setup().get();
		// The message list is looked up from the window's decor view.
		final ListView messages = list(services.getWindow().getDecorView(), R.id.pull_lv2);
		assertTrue(TestServer.await(() -> ids(messages).contains(o.optString("id"))));
		// Mode 5 picks the message row that opens the payment-reminder screen for this order.
		click(messages, o.optString("id"), 5);
		Intent toPress = shadowOf(services).getNextStartedActivity();
		assertEquals(LawyerWeituoQuikuan.class.getName(), toPress.getComponent().getClassName());
		final LawyerWeituoQuikuan press = Robolectric.buildActivity(LawyerWeituoQuikuan.class, toPress).setup().get();
		press.findViewById(R.id.btn_tixing).performClick();
		assertTrue(TestServer.await(() -> "提醒成功".equals(ShadowToast.getTextOfLatestToast())));
		// The reminder is stored as a message row with that title.
		assertFalse(server.store.where("messages", "title", "律师提醒您付款").isEmpty());

		// the user pays the quote from the balance; the new message opens the service screen
		server.store.moveMoney(user, 500, "充值");
		// The user is credited 500, then pays the order number for the quoted 500.
		assertEquals("success", call("ToGetPlayKey", "token", userToken, "type", 1, "pay_type", 3, "pay_orderno",
				o.optString("order_no"), "pay_money", 500).optString("result"));
		// A new services screen built from the same intent loads the messages again, including the
		// one created by payment.
		final MyServeActivity again = Robolectric.buildActivity(MyServeActivity.class, toServices).setup().get();
		final ListView fresh = list(again.getWindow().getDecorView(), R.id.pull_lv2);
		// indexOf differing from lastIndexOf means the order now has at least two message rows.
		assertTrue(TestServer.await(() -> ids(fresh).indexOf(o.optString("id")) != ids(fresh).lastIndexOf(o.optString("id"))));
		// Mode 6 picks the newer message row, which opens the service screen for result.
		click(fresh, o.optString("id"), 6);
		Intent toServe = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(LawyerWeituo2.class.getName(), toServe.getComponent().getClassName());
		final LawyerWeituo2 serve = Robolectric.buildActivity(LawyerWeituo2.class, toServe).setup().get();
		// Waits until the service screen has loaded the order and filled its type label.
		assertTrue(TestServer.await(() -> ((TextView) serve.findViewById(R.id.tv_type)).length() > 0));
		assertEquals("(律师约谈)", ((TextView) serve.findViewById(R.id.tv_type)).getText().toString());
		serve.findViewById(R.id.ll_call).performClick();
		assertTrue(TestServer.await(() -> "呼叫失败".equals(((TextView) serve.findViewById(R.id.tv_tip)).getText().toString())));
	}
}
