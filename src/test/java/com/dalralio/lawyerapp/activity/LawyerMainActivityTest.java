/*
 * Robolectric tests drive the lawyer's main activity against an in-process stub server. setUp
 * starts the server, signs in a certified lawyer with the IM login, and adds a user member. Each
 * test seeds orders into the server's store before building the activity, so the hall's first load
 * already sees them. Static helpers, also imported by the other test classes, build orders, send
 * requests as the other party's app, and find a hall row by order id. Answers arrive
 * asynchronously and are waited on through TestServer.await, while idling the main looper advances
 * the hall's 5-second polling.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.im.login.ImLoginHelper;
import com.dalralio.lawyerapp.model.Order;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yuntongxun.ecsdk.ECDevice;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lawyer's order hall: grab a phone consultation, be chosen and serve it; quote an entrustment and go off duty; the new-order alerts. */
@RunWith(RobolectricTestRunner.class)
public class LawyerMainActivityTest {
	private StubServer server;
	private JSONObject lawyer;

	/**
	 * For a nonnegative nanoTime the suffix lies in 100000000..199999999, so phone("138") gives a
	 * 12-character number. Numbers from separate calls are not checked for clashes.
	 */
	static String phone(String prefix) {
		return prefix + (System.nanoTime() % 100000000L + 100000000L);
	}

	/** A certified lawyer in labour disputes (law type 4), signed in as the lawyer login leaves the app (with its IM login). */
	static JSONObject signInLawyer(StubServer server) throws Exception {
		JSONObject m = server.store.addMember(phone("138"), "123456", "2");
		Api.put(m, "realname", "周律师");
		Api.put(m, "authenticate", "2");
		Api.put(m, "law_types", new JSONArray().put("4"));
		// The profile fields are set on the returned UserInfo after signIn, so screens that read
		// the name and phone locally show the lawyer's values.
		UserInfo user = TestServer.signIn(m, "1");
		user.setName("周律师");
		user.setPhone(m.optString("mobile"));
		ImLoginHelper.login(m.optString("mobile"));
		// Blocks until the IM SDK reports initialisation, so every test opens the hall with the IM
		// side ready; the await result is not asserted.
		TestServer.await(() -> ECDevice.isInitialized());
		return m;
	}

	/** A user's order as their app leaves it: a paid phone consultation (advice_type 1) or an unquoted entrustment (2). */
	static JSONObject order(StubServer server, JSONObject user, String adviceType, long dateline) {
		// The row is inserted before the order number is built because the number embeds the id
		// the store assigns: dateline 1000 and id 7 give "LS10007".
		JSONObject o = server.store.insert("orders", Api.obj("uid", user.optString("uid"), "advice_type", adviceType,
				"call_status", "0", "rate_status", "0", "delay", "0", "lawyer_uid", "", "reward_money", "0.00",
				"money", "0.00", "dateline", dateline, "addtime", dateline, "createtime", Api.now()));
		Api.put(o, "order_no", "LS" + dateline + o.optString("id"));
		// The template's fields are copied onto the stored row itself, and that row is returned.
		// Later puts by a test therefore change what the server serves, and server-side changes
		// show up in the test's object (see the delay check below).
		if ("1".equals(adviceType)) {
			return copy(Api.obj("status", "1", "call_type", "1", "law_id", "4", "law_type", "劳动争议", "lang", "粤语",
					"amount", "60.00", "real_amount", "60.00", "paid_money", "60.00", "pay_time", dateline), o);
		}
		return copy(Api.obj("status", "0", "service_type", "1", "amount", "0.00", "real_amount", "0.00", "detail",
				Api.obj("side", "4", "meet_area", "广州市天河区", "meet_time", "2026-01-05 10:00", "service_time", "2",
						"outline", "被拖欠三个月工资")), o);
	}

	/**
	 * Every key of from is written onto to through Api.put, overwriting keys the row already has,
	 * and to is returned.
	 */
	private static JSONObject copy(JSONObject from, JSONObject to) {
		for (java.util.Iterator<String> k = from.keys(); k.hasNext();) {
			String key = k.next();
			Api.put(to, key, from.opt(key));
		}
		return to;
	}

	/** The other party's app: one request through ApiClient, its answer. */
	static JSONObject call(String name, Object... kv) throws Exception {
		// kv must alternate a String key and a value, and each value is sent as its String.valueOf
		// form; an odd length makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
		RequestParams params = ApiClient.createParams(name);
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		// A one-element array lets the anonymous callback hand its answer back. onError stores
		// "{}", so the wait still ends and the caller gets an empty object whose
		// optString("result") is "".
		final String[] answer = new String[1];
		ApiClient.sendRequest("https://service.example/api/index.php", 0, params, new ApiCallback() {
			@Override
			public void onComplete(String response, int requestCode) {
				answer[0] = response;
			}

			@Override
			public void onError(Exception error, int requestCode) {
				answer[0] = "{}";
			}
		});
		// The wait is asserted so a request that never answers fails here instead of parsing null.
		assertTrue(TestServer.await(() -> answer[0] != null));
		return new JSONObject(answer[0]);
	}

	/** The hall's row view of order id, as its list shows it; null while the list lacks it. */
	static View row(IndexLawyerQiandan hall, String id) {
		// A fresh row view is built for each match by passing a null convertView to getView. A
		// missing row returns null, so a caller's await keeps polling until the list holds the
		// order.
		ListView list = ((PullToRefreshListView) hall.getView().findViewById(R.id.pull_lv)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Order && ((Order) item).getOrderName().equals(id)) {
				return adapter.getView(i, null, list);
			}
		}
		return null;
	}

	static IndexLawyerQiandan hall(LawyerMainActivity main) {
		// The cast result is null if the fragment is not yet added under its tag.
		return (IndexLawyerQiandan) main.getSupportFragmentManager().findFragmentByTag(IndexLawyerQiandan.TAG);
	}

	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		lawyer = signInLawyer(server);
		user = server.store.addMember(phone("136"), "123456", "1");
		Api.put(user, "realname", "陈女士");
	}

	@Test
	public void grabsAPhoneConsultationAndServesItOnceChosen() throws Exception {
		// The order is stored before the activity is built, so the hall's first request includes
		// it.
		final JSONObject o = order(server, user, "1", Api.nowSeconds());
		LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().visible().get();
		// the bottom tabs share the width, so each word shows whole, and each fills the bar's height
		View bar = (View) main.findViewById(R.id.view_index_order).getParent();
		for (int tab : new int[] {R.id.view_index_order, R.id.view_index_qiandan, R.id.view_index_user}) {
			// The delta of 1 allows for integer division: a 1080-pixel bar expects 360 per tab,
			// while 1081 pixels still accepts 360 or 361.
			assertEquals(bar.getWidth() / 3, main.findViewById(tab).getWidth(), 1);
			assertEquals(bar.getHeight(), main.findViewById(tab).getHeight());
		}
		final IndexLawyerQiandan hall = hall(main);
		List<JSONObject> notices = server.store.table("notices");
		// The expected notice is the title of the last row in the notices table, wrapped in 【】.
		final String notice = "【" + notices.get(notices.size() - 1).optString("title") + "】";
		// the hall's orders and its notice come in two answers
		assertTrue(TestServer.await(() -> row(hall, o.optString("id")) != null
				&& notice.equals(((TextView) hall.getView().findViewById(R.id.notice_title)).getText().toString())));

		row(hall, o.optString("id")).findViewById(R.id.iv_qiangdan).performClick();
		assertTrue(TestServer.await(() -> "参与抢单成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject grab = server.store.find("grabs", "order_id", o.optString("id"));
		// Grabbing stores one grabs row for the order under the lawyer's uid, and its id is what
		// the user selects next.
		assertEquals(lawyer.optString("uid"), grab.optString("uid"));

		// the user picks this lawyer; the hall's next poll (every 5 s) hears of it and opens the service screen
		String userToken = server.store.newToken(user);
		assertEquals("success", call("SelectLawyer", "token", userToken, "id", grab.optString("id")).optString("result"));
		// Moving the clock 5 s lets the hall's scheduled poll run and see that it was chosen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(TestServer.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
		Intent serve = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LawyerUserServeingActivity2.class.getName(), serve.getComponent().getClassName());
		// The Order passed in the extra carries the order id in getOrderName, the user's mobile in
		// getCity and the user's real name in getCustomer.
		Order info = (Order) serve.getSerializableExtra("info");
		assertEquals(o.optString("id"), info.getOrderName());
		assertEquals(user.optString("mobile"), info.getCity());
		assertEquals("陈女士", info.getCustomer());

		// serving: the service starts, but the call reaches no one (the VoIP stand-in), so the lawyer asks for more time
		final LawyerUserServeingActivity2 serving = Robolectric.buildActivity(LawyerUserServeingActivity2.class, serve).setup().get();
		assertEquals("咨询类型：劳动争议", ((TextView) serving.findViewById(R.id.tv_info1)).getText().toString());
		serving.findViewById(R.id.ll_call).performClick();
		assertTrue(TestServer.await(() -> "呼叫失败".equals(((TextView) serving.findViewById(R.id.tv_tip)).getText().toString())));
		// The call attempt records exactly one services row for the order, even though the call
		// fails.
		assertEquals(1, server.store.where("services", "order_id", o.optString("id")).size());
		serving.findViewById(R.id.tv_call_late).performClick();
		// Asking for more time needs confirming in a dialog, and the request is sent only after
		// dialog_ok.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(TestServer.await(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast())));
		// The delay flag is read from the live store row, so the server's change is visible on o.
		assertEquals("1", o.optString("delay"));
		assertEquals(false, serving.findViewById(R.id.tv_call_late).isEnabled());
	}

	@Test
	public void quotesAnEntrustmentThenGoesOffDuty() throws Exception {
		final JSONObject o = order(server, user, "2", Api.nowSeconds());
		// This order's side is changed to "2" before the activity loads, so its row shows a
		// different field from the default side "4".
		o.getJSONObject("detail").put("side", "2");
		final JSONObject letter = order(server, user, "2", Api.nowSeconds());
		Api.put(letter, "service_type", "5");
		// A second entrustment of service_type 5 gets a detail with law_type instead of side, so
		// the two rows label their field differently.
		Api.put(letter, "detail", Api.obj("law_type", "2", "entrust_type", "1", "transfer", "2026-01-05", "outline", "催告归还借款"));
		LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		final IndexLawyerQiandan hall = hall(main);
		assertTrue(TestServer.await(() -> row(hall, o.optString("id")) != null && row(hall, letter.optString("id")) != null));
		// 约谈单的咨询领域、律师函的法律领域按下单表单的编号显示
		assertTrue(((TextView) row(hall, o.optString("id")).findViewById(R.id.content)).getText().toString().contains("咨询领域：刑事"));
		assertTrue(((TextView) row(hall, letter.optString("id")).findViewById(R.id.content)).getText().toString().contains("法律领域：商事"));
		row(hall, o.optString("id")).findViewById(R.id.baojia).performClick();
		// The quote button starts its screen with a plain startActivity, not for result.
		Intent toQuote = shadowOf(main).getNextStartedActivity();

		final PriceOrderDetailActivity quote = Robolectric.buildActivity(PriceOrderDetailActivity.class, toQuote).setup().get();
		// The commit button becomes visible only after the order detail has loaded, so the form is
		// filled only then.
		assertTrue(TestServer.await(() -> quote.findViewById(R.id.tv_commit).getVisibility() == View.VISIBLE));
		assertTrue(((TextView) quote.findViewById(R.id.tv_info)).getText().toString().contains("见面地点：广州市天河区"));
		((EditText) quote.findViewById(R.id.et_baojia)).setText("800");
		((EditText) quote.findViewById(R.id.et_content)).setText("先约谈，再出具法律意见");
		quote.findViewById(R.id.tv_commit).performClick();
		assertTrue(TestServer.await(() -> quote.isFinishing()));
		assertEquals("报价成功", ShadowToast.getTextOfLatestToast());
		JSONObject grab = server.store.find("grabs", "order_id", o.optString("id"));
		// The entered "800" is stored as a two-decimal amount on the lawyer's grabs row, together
		// with the plan text.
		assertEquals("800.00", grab.optString("money"));
		assertEquals("先约谈，再出具法律意见", grab.optString("plan"));

		// off duty: the hall empties and the server stops offering orders
		hall.getView().findViewById(R.id.iv_work).performClick();
		assertTrue(TestServer.await(() -> "0".equals(lawyer.optString("work_status"))
				&& hall.getView().findViewById(R.id.ll_no_work).getVisibility() == View.VISIBLE));
		assertNull(row(hall, o.optString("id")));
		// The static mFlag is also cleared when going off duty.
		assertEquals(false, LawyerMainActivity.mFlag);
		// Once off duty, the server's order list for this lawyer's token is empty.
		assertEquals(0, call("GetQiangdanOrder", "token", lawyer.optString("token")).getJSONObject("data").getJSONArray("list").length());
	}

	@Test
	public void newOrdersAlertAsTheReminderIsSwitched() throws Exception {
		// The datelines are back-dated 20 s and 10 s, so the three orders of this test have
		// increasing datelines.
		final JSONObject first = order(server, user, "1", Api.nowSeconds() - 20);
		LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		final IndexLawyerQiandan hall = hall(main);
		assertTrue(TestServer.await(() -> row(hall, first.optString("id")) != null));
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);

		// vibrate and ring -> ring -> vibrate -> silent
		ImageView state = (ImageView) hall.getView().findViewById(R.id.iv_state);
		// Three clicks from the starting state walk the cycle above to silent.
		for (int i = 0; i < 3; i++) {
			state.performClick();
		}
		assertEquals(R.drawable.piangdan_icon_jingyin, shadowOf(state.getDrawable()).getCreatedFromResId());
		final JSONObject quiet = order(server, user, "1", Api.nowSeconds() - 10);
		// The next poll brings the quiet order in, and no vibration pattern is recorded for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(TestServer.await(() -> row(hall, quiet.optString("id")) != null));
		assertNull(shadowOf(vibrator).getPattern());

		// A fourth click brings the cycle back to vibrate and ring.
		state.performClick();
		assertEquals(R.drawable.piangdan_icon_xlzd, shadowOf(state.getDrawable()).getCreatedFromResId());
		final JSONObject loud = order(server, user, "1", Api.nowSeconds());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(TestServer.await(() -> row(hall, loud.optString("id")) != null));
		// The new order's alert vibrates with the pattern 100, 400, 100, 400.
		assertArrayEquals(new long[] { 100, 400, 100, 400 }, shadowOf(vibrator).getPattern());

	}
}
