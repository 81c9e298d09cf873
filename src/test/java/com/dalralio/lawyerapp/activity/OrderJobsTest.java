/*
 * Runs a member's order flows end to end against the stub server. The flows cover asking, paying,
 * having a lawyer grab the order, choosing a lawyer or quote, and then cancelling, commenting or
 * rewarding from the order manager. `call` posts form requests directly to the server to act as
 * the lawyer's app or to set orders up. `next` takes the next started activity from the shared
 * record and builds it, so each `next` consumes exactly one start, in order. The asserts read the
 * store's order and member objects after the app's requests and expect them to show the server's
 * updates, such as status codes and balances.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.model.Lawyer;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's orders: asking for a consultation, paying, choosing a lawyer, and the orders afterwards. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Each test builds a new server and member in `signIn`. These fields are shared by the helpers
	 * that post requests and look up orders.
	 */
	private StubServer server;
	private JSONObject user;

	@Before
	public void signIn() throws Exception {
		server = TestServer.start();
		// The result is eleven digits for a non-negative nanoTime. A remainder of 5678901 becomes
		// 15678901, giving "13915678901".
		user = server.store.addMember("139" + (System.nanoTime() % 10000000L + 10000000L), "123456", "1");
		// The member starts with a balance that later asserts read as "100.00". Every balance
		// figure in the tests is derived from it.
		server.store.moveMoney(user, 100, "充值");
		TestServer.signIn(user, "0");
	}

	/** What another party (here the lawyer's app) posts to the server. */
	private JSONObject call(String method, String... kv) throws Exception {
		// Builds a form body of alternating keys and values. Values are URL-encoded; keys and the
		// method name are not. For example, call("Order.order_grab", "id", "5") posts
		// "module=API&method=Order.order_grab&id=5". An odd-length kv makes the loop read past the
		// end and throw.
		StringBuilder form = new StringBuilder("module=API&method=" + method);
		for (int i = 0; i < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/index.php").openConnection();
		// Setting doOutput makes `HttpURLConnection` send the body as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes the scanner return the whole response as one token, which
			// is parsed as a JSON object.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	private String lawyerToken() throws Exception {
		// Logs in as the lawyer with a fixed mobile number that the stub store already holds. The
		// tests name this lawyer 王律师 and expect uid "1".
		return call("Member.lawyer_login", "mobile", "13800000001", "password", "123456").getJSONObject("data").getString("token");
	}

	private static <T extends Activity> T next(Class<T> screen) throws Exception {
		// Waits until any activity start is recorded. On a timeout, the failure message names the
		// expected screen and the latest toast, which usually says why nothing started.
		assertTrue(screen.getSimpleName() + " " + ShadowToast.getTextOfLatestToast(), TestServer.await(
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Each screen is taken through the full create, start and resume sequence with the same
		// intent the app sent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private JSONObject lastOrder() {
		// Relies on the store's query returning orders in insertion order, so the last one is the
		// newest. A member with no orders makes get(-1) throw.
		List<JSONObject> mine = server.store.where("orders", "uid", user.optString("uid"));
		return mine.get(mine.size() - 1);
	}

	/** A regular phone consultation on law type 1, paid from the balance, grabbed by the lawyer and chosen. */
	private JSONObject chosenOrder(String lawyerToken) throws Exception {
		String token = user.optString("token");
		// The server's reply carries the new order's id under "data". That id is used to read the
		// stored order and to grab it.
		String id = call("Order.order_add", "token", token, "law_id", "1", "advice_type", "1", "call_type", "1")
				.getJSONObject("data").getString("id");
		JSONObject o = server.store.get("orders", id);
		call("Order.order_pay", "token", token, "pay_orderno", o.optString("order_no"), "pay_type", "3", "type", "1");
		// The grab has its own id, distinct from the order's. Selecting the grabber posts that
		// grab id, not the order id.
		String grab = call("Order.order_grab", "token", lawyerToken, "id", id).getJSONObject("data").getString("id");
		call("Order.order_select_graber", "token", token, "id", grab);
		return o;
	}

	/** Taps the row of order o in a list page of the order manager. */
	private static void tapRow(OrderMangerConsulFragment page, JSONObject o) {
		// In this list each `Lawyer` item's name holds the order id, which is what is matched. The
		// scan keeps the last matching index.
		int index = -1;
		for (int i = 0; i < page.dataList.size(); i++) {
			index = ((Lawyer) page.dataList.get(i)).getName().equals(o.optString("id")) ? i : index;
		}
		ListView lv = page.pull_lv.getRefreshableView();
		// List positions count header rows, so the header count is added to the data index.
		int pos = lv.getHeaderViewsCount() + index;
		lv.performItemClick(null, pos, lv.getItemIdAtPosition(pos));
	}

	/** Picks row i of the list dialog on top (ListSelectDialog). */
	static void pickInDialog(int i) {
		// Searches the dialog's view tree breadth-first until the queue's head is a `ListView`,
		// then clicks row i with i as its id.
		ArrayDeque<View> views = new ArrayDeque<View>();
		views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		while (!(views.peek() instanceof ListView)) {
			View v = views.poll();
			for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
				views.add(((ViewGroup) v).getChildAt(c));
			}
		}
		((ListView) views.peek()).performItemClick(null, i, i);
	}

	/** Answers the caller's startActivityForResult as the started screen does. */
	private static void answer(Activity caller, Activity started) {
		// Hands the started screen's result code and data back to the caller as if that screen had
		// finished.
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/**
	 * A channel row must be selected before the confirm button is pressed.
	 */
	private static void payWith(Activity pay, int channel) {
		pay.findViewById(channel).performClick();
		pay.findViewById(R.id.tv_confirm_pay).performClick();
	}

	@Test
	public void consultationFromHomeIsPaidFromTheBalanceOnlyThenAGrabbingLawyerIsChosen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager hot = (ViewPager) main.findViewById(R.id.vp_hot);
		// The hot-topics pager fills its pages only after the home data arrives.
		assertTrue(TestServer.await(() -> hot.getChildCount() > 0));
		// the adapter adds each page in front: the first page is the last child
		TextView first = (TextView) ((ViewGroup) hot.getChildAt(hot.getChildCount() - 1).findViewById(R.id.item1)).getChildAt(0).findViewById(R.id.tv_name);
		assertEquals("婚姻家庭", first.getText().toString());
		((View) first.getParent()).performClick();

		LayerSubmitOrderActivity ask = next(LayerSubmitOrderActivity.class);
		assertTrue(TestServer.await(() -> ask.findViewById(R.id.ll_tijiao).getVisibility() == View.VISIBLE));
		// The ask screen shows the price "30.0". After the balance payment further down, the
		// balance falls from 100 to 70.
		assertEquals("30.0", ((TextView) ask.findViewById(R.id.tv_shifu)).getText().toString());
		ask.findViewById(R.id.tv_submit).performClick();

		LawyerPayLackActivity pay = next(LawyerPayLackActivity.class);
		JSONObject order = lastOrder();
		// Submitting creates the order with status "0" before any payment.
		assertEquals("0", order.optString("status"));
		assertEquals("￥30.0", ((TextView) pay.findViewById(R.id.tv_shifu)).getText().toString());

		// the gateways can't be had: Alipay's PayTask stand-in answers unpaid, WeChat gets no merchant data
		payWith(pay, R.id.ll_alipay);
		assertTrue(TestServer.await(() -> toasted("支付失败")));
		payWith(pay, R.id.ll_wechat);
		assertTrue(TestServer.await(() -> toasted("信息错误")));
		// YiPiaoLian's page is opened; back from it, the server says the order is unpaid
		payWith(pay, R.id.ll_yipaoliang);
		assertTrue(TestServer.await(() -> shadowOf(pay).peekNextStartedActivity() != null));
		Intent web = shadowOf(pay).getNextStartedActivity();
		assertEquals(YiPiaoLianPayWeb.class.getName(), web.getComponent().getClassName());
		// Leaving the web page with a cancelled result makes the pay screen ask the server again.
		// The server answers that the order is unpaid.
		shadowOf(pay).receiveResult(web, Activity.RESULT_CANCELED, null);
		assertTrue(TestServer.await(() -> toasted("订单未支付")));
		assertEquals("0", order.optString("status"));
		assertEquals("100.00", user.optString("money"));

		payWith(pay, R.id.ll_yuer);
		// The balance payment sets status "1" and takes 100.00 − 30 = 70.00.
		assertTrue(TestServer.await(() -> "1".equals(order.optString("status")) && "70.00".equals(user.optString("money"))));
		// A lawyer grab is posted so that the choose screen has a row to show.
		call("Order.order_grab", "token", lawyerToken(), "id", order.optString("id"));
		LawyerChooseActivity choose = next(LawyerChooseActivity.class);
		// The pay screen finishes with result code 100 when it moves on to choosing.
		assertEquals(100, shadowOf(pay).getResultCode());
		assertTrue(TestServer.await(() -> choose.adapter.getCount() > 0));
		View row = choose.adapter.getView(0, null, null);
		assertEquals("王律师", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.tv_choose).performClick();

		LawyerServeingActivity serving = next(LawyerServeingActivity.class);
		assertEquals("2", order.optString("status"));
		// Choosing binds the order to lawyer uid "1" and moves it to status "2". The choose screen
		// finishes while the serving screen stays open.
		assertEquals("1", order.optString("lawyer_uid"));
		assertTrue(choose.isFinishing());
		assertTrue(!serving.isFinishing());
	}

	@Test
	public void myOrdersByStateOpenTheirDetailToCancelOrToCommentAndReward() throws Exception {
		String lawyer = lawyerToken();
		JSONObject waiting = chosenOrder(lawyer);
		// Two orders are paid at 30 each, so the balance goes from 100.00 to 40.00, as the assert
		// below checks.
		JSONObject served = chosenOrder(lawyer);
		// The first service-time post (time_type "1") returns an id. The second post (time_type
		// "2") sends it back, completing the call on the served order.
		String call = call("Order.order_service_time", "token", lawyer, "order_id", served.optString("id"), "time_type", "1")
				.getJSONObject("data").getString("id");
		call("Order.order_service_time", "token", lawyer, "order_id", served.optString("id"), "time_type", "2", "id", call);
		assertEquals("40.00", user.optString("money"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.view_index_my).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.tv_bag) != null));
		main.findViewById(R.id.tv_bag).performClick();
		OrderManagerActivity orders = next(OrderManagerActivity.class);
		// Clicking tv_1 must move the manager's pager to page 1, the page read just below.
		orders.findViewById(R.id.tv_1).performClick();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.computer_viewpager);
		assertEquals(1, pager.getCurrentItem());
		OrderMangerConsulFragment page = (OrderMangerConsulFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(1);
		assertTrue(TestServer.await(() -> page.dataList.size() == 2));

		// waiting for the lawyer's call: the detail offers cancelling, which refunds the balance
		tapRow(page, waiting);
		OrderDetailZiXunFinishActivity detail = next(OrderDetailZiXunFinishActivity.class);
		TextView state = (TextView) detail.findViewById(R.id.tv_state);
		assertTrue(TestServer.await(() -> "待服务".equals(state.getText().toString())));
		assertTrue(detail.findViewById(R.id.btn_cancle_order).isShown());
		detail.findViewById(R.id.btn_cancle_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// the server refunds right after it marks the order cancelled
		assertTrue(TestServer.await(() -> "-1".equals(waiting.optString("status")) && "70.00".equals(user.optString("money"))));

		// served: the detail offers a comment, then a reward paid from the balance, then thanks
		tapRow(page, served);
		OrderDetailZiXunFinishActivity done = next(OrderDetailZiXunFinishActivity.class);
		assertTrue(TestServer.await(() -> done.findViewById(R.id.pingjia).getVisibility() == View.VISIBLE));
		assertEquals(served.optString("order_no"), ((TextView) done.findViewById(R.id.tv_number)).getText().toString());
		assertFalse(done.findViewById(R.id.btn_cancle_order).isShown());
		done.findViewById(R.id.pingjia).performClick();
		LawyerCommentActivity comment = next(LawyerCommentActivity.class);
		assertEquals("王律师", ((TextView) comment.findViewById(R.id.tv_name)).getText().toString());
		// Picking the middle rating is saved as comment_type "2", and the order's rate_status
		// becomes "1".
		comment.findViewById(R.id.middle).performClick();
		((EditText) comment.findViewById(R.id.et_content)).setText("解答清楚");
		comment.findViewById(R.id.tv_confirm_pay).performClick();
		LawyerRewardActivity reward = next(LawyerRewardActivity.class);
		JSONObject saved = server.store.find("comments", "order_id", served.optString("id"));
		assertEquals("2", saved.optString("comment_type"));
		assertEquals("解答清楚", saved.optString("content"));
		assertEquals("1", served.optString("rate_status"));
		reward.findViewById(R.id.reward_5).performClick();
		reward.findViewById(R.id.tv_enter_pay).performClick();
		next(ThankPayActivity.class);
		JSONObject paid = server.store.find("rewards", "order_id", served.optString("id"));
		assertEquals("1", paid.optString("status"));
		assertEquals("5.00", paid.optString("money"));
		// The reward of 5 comes from the balance: 70.00 − 5 = 65.00.
		assertEquals("65.00", user.optString("money"));
	}

	@Test
	public void lawyersPublicPagesShowProfileCommentsAndBookingAndChoosingFromTheProfileClosesTheList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView lawyers = (ListView) main.findViewById(R.id.lv_lawyer);
		assertTrue(TestServer.await(() -> lawyers.getAdapter().getCount() > 0));
		// Renders each row to find 李律师's, since the list order is not fixed. The last row whose
		// text starts with that name wins.
		int row = -1;
		for (int i = 0; i < lawyers.getAdapter().getCount(); i++) {
			View v = lawyers.getAdapter().getView(i, null, lawyers);
			row = ((TextView) v.findViewById(R.id.tv_item1)).getText().toString().startsWith("李律师") ? i : row;
		}
		lawyers.performItemClick(null, row, row);
		LawyerPersonInfoActivity3 profile = next(LawyerPersonInfoActivity3.class);
		// 李律师's uid is "2", the value the booked order's lawyer_uid takes further down.
		List<JSONObject> comments = server.store.where("comments", "lawyer_uid", "2");
		assertTrue(TestServer.await(() -> profile.adapter.getCount() == comments.size()));
		assertEquals("李律师      律师", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("执业机构：深圳某律师事务所", ((TextView) profile.findViewById(R.id.tv_lawyer_company)).getText().toString());
		profile.adapter.getView(0, null, null).performClick();
		CommentDeatailActivity detail = next(CommentDeatailActivity.class);
		// The first adapter row must show the content of the last stored comment.
		assertEquals(comments.get(comments.size() - 1).optString("content"),
				((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		// 直接咨询 books the lawyer at his price, paid from the balance
		assertEquals("快速咨询律师：50元", ((TextView) profile.findViewById(R.id.tv_show_money)).getText().toString());
		profile.findViewById(R.id.tv_go).performClick();
		LawyerPromotePayActivity pay = next(LawyerPromotePayActivity.class);
		assertEquals("￥50", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
		payWith(pay, R.id.ll_yuer);
		assertTrue(TestServer.await(() -> pay.isFinishing()));
		JSONObject booked = lastOrder();
		assertEquals("2", booked.optString("lawyer_uid"));
		assertEquals("2", booked.optString("status"));
		// Booking at 50 takes 100.00 − 50 = 50.00 from the balance.
		assertEquals("50.00", user.optString("money"));

		// a paid order's lawyer list: the lawyer's profile offers the choice, and the list closes on its result
		String token = user.optString("token");
		JSONObject o = server.store.get("orders", call("Order.order_add", "token", token, "law_id", "1", "advice_type", "1",
				"call_type", "1").getJSONObject("data").getString("id"));
		call("Order.order_pay", "token", token, "pay_orderno", o.optString("order_no"), "pay_type", "3", "type", "1");
		call("Order.order_grab", "token", lawyerToken(), "id", o.optString("id"));
		// Opens the choose screen straight from main for the newly paid and grabbed order.
		ActivityLauncher.startLawyerChoose(main, 1, o.optString("id"), false);
		LawyerChooseActivity choose = next(LawyerChooseActivity.class);
		assertTrue(TestServer.await(() -> choose.adapter.getCount() > 0));
		choose.adapter.getView(0, null, null).findViewById(R.id.iv_image).performClick();
		// The start intent is peeked before `next` consumes it. It is kept so the profile's result
		// can be handed back to the choose screen later.
		Intent toProfile = shadowOf(choose).peekNextStartedActivity();
		LawyerPersonInfoActivity chooseProfile = next(LawyerPersonInfoActivity.class);
		assertTrue(TestServer.await(() -> "王律师      律师".equals(((TextView) chooseProfile.findViewById(R.id.tv_name)).getText().toString())));
		chooseProfile.findViewById(R.id.tv_choose).performClick();
		next(LawyerServeingActivity.class);
		assertEquals("1", o.optString("lawyer_uid"));
		assertEquals(100, shadowOf(chooseProfile).getResultCode());
		// A result code of 100 returned from the profile must make the choose list finish.
		shadowOf(choose).receiveResult(toProfile, 100, null);
		assertTrue(choose.isFinishing());
	}

	@Test
	public void aLawyerWithASingleSkillShowsThatSkillOnTheProfileOpenedFromTheLawyerList() throws Exception {
		// 王律师 is skilled in law type 3 alone (交通事故): no comma in skilled_in
		server.store.member("1").put("skilled_in", "3");
		String token = user.optString("token");
		JSONObject o = server.store.get("orders", call("Order.order_add", "token", token, "law_id", "1", "advice_type", "1",
				"call_type", "1").getJSONObject("data").getString("id"));
		call("Order.order_pay", "token", token, "pay_orderno", o.optString("order_no"), "pay_type", "3", "type", "1");
		call("Order.order_grab", "token", lawyerToken(), "id", o.optString("id"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActivityLauncher.startLawyerChoose(main, 1, o.optString("id"), false);
		LawyerChooseActivity choose = next(LawyerChooseActivity.class);
		// The grab posted above gives the choose screen its one lawyer row.
		assertTrue(TestServer.await(() -> choose.adapter.getCount() > 0));
		choose.adapter.getView(0, null, null).findViewById(R.id.iv_image).performClick();
		LawyerPersonInfoActivity profile = next(LawyerPersonInfoActivity.class);
		assertTrue(TestServer.await(() -> "王律师      律师".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString())));
		ViewGroup skills = (ViewGroup) profile.findViewById(R.id.grid);
		// With a single skill, the profile's grid must hold exactly one cell.
		assertEquals(1, skills.getChildCount());
		assertEquals("交通事故", ((TextView) skills.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void meetingEntrustmentNeedsIdentityThenTheChosenQuoteIsPaidAndTheLawyerBound() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the ask screen directly for law type "1", skipping the home pager.
		ActivityLauncher.startLayerSubmitOrder(main, "1", "婚姻家庭");
		LayerSubmitOrderActivity ask = next(LayerSubmitOrderActivity.class);
		assertTrue(TestServer.await(() -> ask.findViewById(R.id.ll_tijiao).getVisibility() == View.VISIBLE));
		// 四种咨询方式都有大小，推荐律师也在其中
		for (int id : new int[] { R.id.ll_zixun1, R.id.ll_zixun2, R.id.ll_zixun3, R.id.ll_zixun4 }) {
			assertTrue(ask.findViewById(id).getHeight() > 0);
		}
		// The third consultation choice leads to the meeting screen, `LawyerTalkActivity`.
		ask.findViewById(R.id.ll_zixun3).performClick();
		ask.findViewById(R.id.tv_submit).performClick();
		LawyerTalkActivity talk = next(LawyerTalkActivity.class);

		talk.findViewById(R.id.tv_price).performClick();
		// Asking for a price before a field is chosen only produces a toast.
		assertTrue(toasted("请先选择咨询领域"));
		talk.findViewById(R.id.view_zixun).performClick();
		pickInDialog(0);
		talk.findViewById(R.id.view_address).performClick();
		Intent toEdit = shadowOf(talk).getNextStartedActivity();
		// The address editor starts for a result. After saving, `answer` passes its result back so
		// talk shows the address.
		EditTxtActivity edit = Robolectric.buildActivity(EditTxtActivity.class, toEdit).setup().get();
		((EditText) edit.findViewById(R.id.et_txt)).setText("天河区体育西路");
		edit.findViewById(R.id.iv_info_save).performClick();
		answer(talk, edit);
		talk.findViewById(R.id.view_time).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.wheel_year)).setCurrentItem(1); // next year
		date.findViewById(R.id.dialog_ensure_button_sure).performClick();
		talk.findViewById(R.id.view_service_time).performClick();
		// Row 1 of the service-time dialog is later stored as "2小时".
		pickInDialog(1);
		((EditText) talk.findViewById(R.id.add_content)).setText("离婚财产分割");
		talk.findViewById(R.id.tv_price).performClick();
		// Without identity checks, the price request is refused with both a toast and a dialog.
		assertTrue(ShadowToast.getTextOfLatestToast(), TestServer.await(() -> toasted("请先完成实名认证")));
		assertEquals("请先进行实名认证", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tishi)).getText().toString());

		// Setting the member's authenticate flag to "2" lets the same request go through and
		// create the order.
		server.store.member(user.optString("uid")).put("authenticate", "2");
		talk.findViewById(R.id.tv_price).performClick();
		assertTrue(TestServer.await(() -> shadowOf(talk).peekNextStartedActivity() != null));
		JSONObject order = lastOrder();
		assertEquals("2", order.optString("advice_type"));
		assertEquals("天河区体育西路", order.getJSONObject("detail").optString("meet_area"));
		assertEquals("2小时", order.getJSONObject("detail").optString("service_time"));
		// The lawyer's grab carries a quote of 80 and a plan. It becomes the single row on the
		// quotes screen.
		call("Order.order_grab", "token", lawyerToken(), "id", order.optString("id"), "money", "80", "plan", "面谈两小时");
		ServeTemplet1Activity quotes = next(ServeTemplet1Activity.class);
		assertTrue(TestServer.await(() -> quotes.adapter.getCount() == 1));
		ListView lv = quotes.pull_lv.getRefreshableView();
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		ServeTemplet2Activity quote = next(ServeTemplet2Activity.class);
		assertEquals("王律师", ((TextView) quote.findViewById(R.id.tv_name)).getText().toString());
		quote.findViewById(R.id.tv_choose).performClick();
		WeiTouLawyerPayLackActivity pay = next(WeiTouLawyerPayLackActivity.class);
		// Choosing the quote sets status "2" before payment. Paying from the balance then sets
		// "1", binds lawyer "1", and leaves 100.00 − 80 = 20.00.
		assertEquals("2", order.optString("status"));
		payWith(pay, R.id.ll_yuer);
		OrderManagerActivity orders = next(OrderManagerActivity.class);
		assertEquals("1", order.optString("status"));
		assertEquals("1", order.optString("lawyer_uid"));
		assertEquals("20.00", user.optString("money"));
		// Results are passed back in order, from pay to quote and from quote to quotes, so the
		// quotes list finishes.
		answer(quote, pay);
		answer(quotes, quote);
		assertTrue(quotes.isFinishing());

		// it is listed among the entrustments, and its detail names the lawyer and the kind of service
		orders.findViewById(R.id.tv_4).performClick();
		ViewPager pager = (ViewPager) orders.findViewById(R.id.computer_viewpager);
		// Clicking tv_4 selects page 4, where entrustments are listed.
		OrderMangerConsulFragment page = (OrderMangerConsulFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(4);
		assertTrue(TestServer.await(() -> page.dataList != null && page.dataList.size() == 1));
		tapRow(page, order);
		OrderDetailWeiTuoFinishActivity detail = next(OrderDetailWeiTuoFinishActivity.class);
		assertTrue(TestServer.await(() -> "王律师".equals(detail.tv_name.getText().toString())));
		assertEquals("(律师约谈)", detail.tv_type.getText().toString());
	}
}
