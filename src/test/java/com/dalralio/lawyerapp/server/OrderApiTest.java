/*
 * Walks a consultation order through the Order module of a StubServer started once per class,
 * sending each request with StubServerTest.post. userWithBalance registers a member through the
 * SMS code flow and credits 100; addOrder and payByBalance repeat the app's order and
 * balance-payment forms. The tests then take an order through lawyer grab, selection, service time
 * and comment, check that steps taken out of turn are refused, and check list filtering and
 * paging. Lawyer accounts 13800000001 and 13800000002 are logged in, not created, so they must
 * already exist in the store.
 */
package com.dalralio.lawyerapp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralio.lawyerapp.model.Lawyer;
import com.dalralio.lawyerapp.utils.JsonParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Order module through the app's request shapes (android-async-http posts, as ApiClient sends them). */
@RunWith(RobolectricTestRunner.class)
public class OrderApiTest {

	private static StubServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer();
		url = "http://127.0.0.1:" + server.start(0) + "/service/index.php";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static JSONObject call(String method, Object... kv) throws Exception {
		return StubServerTest.post(url, method, kv);
	}

	/**
	 * Member and lawyer logins both go through here; method picks the login endpoint, and the
	 * token is read from data.token.
	 */
	private static String login(String mobile, String method) throws Exception {
		return call(method, "mobile", mobile, "password", "123456").getJSONObject("data").getString("token");
	}

	/** A registered user with 100.00 on the balance; returns the token. */
	private static String userWithBalance(String mobile) throws Exception {
		// The code the store recorded for this mobile is read back from server.store.codes and
		// verified before registering.
		call("Extras.code_send", "contact", mobile, "type", 0);
		call("Extras.code_verify", "contact", mobile, "code", server.store.codes.get(mobile));
		call("Member.member_register", "mobile", mobile, "password", "123456", "check_password", "123456");
		String token = login(mobile, "Member.member_login");
		// moveMoney credits 100 directly in the store, which the tests below read back as 100.00
		// on the balance.
		server.store.moveMoney(server.store.find("members", "token", token), 100, "测试入账");
		return token;
	}

	/** A regular phone consultation on law type 1, as LayerSubmitOrderActivity sends it. */
	private static JSONObject addOrder(String token) throws Exception {
		// Amounts go as strings, as the app sends them; the reply's data carries id, order_no and
		// real_amount, which payByBalance reads.
		return call("Order.order_add", "token", token, "law_id", 1, "advice_type", 1, "call_type", 1, "law_type", "婚姻家庭",
				"cid", "", "money", "0.0", "lang", "普通话", "is_pay_another", 0, "another_phone", "", "payid", 3,
				"amount", "30.0", "real_amount", "30.0").getJSONObject("data");
	}

	private static JSONObject payByBalance(String token, JSONObject order) throws Exception {
		// pay_type 3 with the order's own order_no and real_amount pays from the balance; the
		// tests expect 100.00 to drop to 70.00.
		return call("Order.order_pay", "token", token, "type", 1, "pay_type", 3, "pay_orderno", order.getString("order_no"),
				"pay_money", order.getString("real_amount"));
	}

	@Test
	public void phoneOrderGoesFromAddThroughGrabChoicePaymentServiceToComment() throws Exception {
		String user = userWithBalance("13911110001");
		// The law-type price for advice_type 1 on law_id 1 is 30.00, matching the 30.0 that
		// addOrder sends.
		assertEquals("30.00", call("Order.order_law_type_detail", "advice_type", 1, "law_id", 1).getJSONObject("data").getString("money"));
		JSONObject order = addOrder(user);
		String id = order.getString("id");
		assertEquals("30.00", order.getString("real_amount"));

		JSONObject paid = payByBalance(user, order);
		assertEquals("success", paid.getString("result"));
		assertEquals("70.00", paid.getString("money"));

		// lawyer 1 works in law type 1 and sees it; lawyer 2 (law types 3, 4) does not
		String lawyer = login("13800000001", "Member.lawyer_login");
		String other = login("13800000002", "Member.lawyer_login");
		JSONArray hall = call("Order.order_allow_get", "token", lawyer, "start", 0, "limit", 20).getJSONObject("data").getJSONArray("list");
		assertTrue(hall.toString().contains("\"id\":\"" + id + "\""));
		assertEquals(0, call("Order.order_allow_get", "token", other, "start", 0, "limit", 20).getJSONObject("data").getJSONArray("list").length());

		call("Order.order_grab", "token", lawyer, "advice_type", 1, "id", id);
		JSONObject graber = call("Order.order_graber_list", "token", user, "id", id, "start", 0, "limit", 10)
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		// The graber row's uid is the lawyer's member id, 1, while the row's own id is what
		// order_select_graber takes.
		assertEquals("1", graber.getString("uid"));
		assertTrue(JsonParser.parseResult(call("Order.order_select_graber", "token", user, "id", graber.getString("id")).toString()).isChecked());

		// the chosen lawyer's next poll says so (code 0015) with the order; a taken order can't be grabbed
		JSONObject told = call("Order.order_allow_get", "token", lawyer, "start", 0, "limit", 20);
		assertEquals(OrderApi.SELECTED, told.getString("code"));
		assertEquals(id, told.getJSONObject("data").getJSONObject("list").getJSONObject("detail").getString("id"));
		assertEquals(OrderApi.STATE, call("Order.order_grab", "token", other, "advice_type", 1, "id", id).getString("code"));

		// Service time is opened with time_type 1 and closed with time_type 2 on the returned
		// record id; afterwards the order reads status 3 and the full 30.00 counts as the lawyer's
		// income.
		String service = call("Order.order_service_time", "token", lawyer, "auid", "", "time_type", 1, "order_id", id)
				.getJSONObject("data").getString("id");
		call("Order.order_service_time", "token", lawyer, "time_type", 2, "order_id", id, "id", service);
		JSONObject detail = call("Order.order_detail", "token", user, "utype", 1, "id", id).getJSONObject("data");
		assertEquals(3, detail.getInt("status"));
		assertEquals("1", detail.getJSONObject("graber").getString("uid"));
		assertEquals("30.00", call("Member.lawyer_my_income", "token", lawyer).getJSONObject("data").getString("order_income"));

		assertTrue(JsonParser.parseResult(call("Order.order_comment_graber", "token", user, "order_id", id, "auid", 1, "comment_type", 1,
				"patient_star", "5.0", "careful_star", "4.0", "attitude_star", "5.0", "content", "很专业").toString()).isChecked());
		JSONObject profile = call("Order.order_graber_comment", "uid", 1, "start", 0, "limit", 10).getJSONObject("data");
		assertEquals("很专业", profile.getJSONArray("comment_list").getJSONObject(0).getString("content"));
		// rate_status turns to 1 once the comment is stored.
		assertEquals("1", call("Order.order_detail", "token", user, "id", id).getJSONObject("data").getString("rate_status"));
	}

	@Test
	public void stepsOutOfOrderAreRefused() throws Exception {
		String user = userWithBalance("13911110002");
		String lawyer = login("13800000001", "Member.lawyer_login");
		JSONObject order = addOrder(user);
		String id = order.getString("id");
		// Grabbing an order that is not yet paid is refused with the state code.
		assertEquals(OrderApi.STATE, call("Order.order_grab", "token", lawyer, "advice_type", 1, "id", id).getString("code"));

		payByBalance(user, order);
		// A second payment of the same order is refused and charges nothing, so the balance stays
		// at 70.00, that is 100 minus 30.
		JSONObject twice = payByBalance(user, order);
		assertEquals(OrderApi.STATE, twice.getString("code"));
		assertEquals("70.00", call("Member.member_balance", "token", user).getString("money"));
		// not served yet: the comment is refused, a cancellation gives the money back, once
		assertEquals(OrderApi.STATE, call("Order.order_comment_graber", "token", user, "order_id", id, "comment_type", 1).getString("code"));
		assertEquals("success", call("Order.order_cancel", "type", 1, "token", user, "order_id", id).getString("result"));
		assertEquals("100.00", call("Member.member_balance", "token", user).getString("money"));
		// The first cancel refunds the 30, back to 100.00; the second is refused, so the refund
		// cannot be taken twice.
		assertEquals(OrderApi.STATE, call("Order.order_cancel", "type", 1, "token", user, "order_id", id).getString("code"));
	}

	@Test
	public void userOrdersAreFilteredByStatusAndPaged() throws Exception {
		String user = userWithBalance("13911110003");
		// Three orders: the first paid then cancelled, the second paid but never given a lawyer,
		// the third left unpaid.
		JSONObject cancelled = addOrder(user);
		payByBalance(user, cancelled);
		call("Order.order_cancel", "type", 1, "token", user, "order_id", cancelled.getString("id"));
		payByBalance(user, addOrder(user));
		addOrder(user);

		// the consultation screen asks statuses 2,3,5,-1 only: the paid-but-unchosen and unpaid ones are left out
		JSONObject shown = call("Order.order_list", "token", user, "advice_type", 1, "type", "2,3,5,-1", "start", 0, "limit", 20);
		// parseOrders returns Lawyer objects; here getName gives the order id and getYears the
		// status, -1 for the cancelled order.
		List list = JsonParser.parseOrders(shown.toString());
		assertEquals(1, list.size());
		assertEquals(cancelled.getString("id"), ((Lawyer) list.get(0)).getName());
		assertEquals(-1, ((Lawyer) list.get(0)).getYears());

		// Without a type filter all three orders count; offset 2 with limit 2 leaves one row, the
		// oldest order, so the list runs newest first.
		JSONObject page = call("Order.order_list", "token", user, "advice_type", 1, "start", 2, "limit", 2).getJSONObject("data");
		assertEquals(3, page.getInt("total"));
		assertEquals(cancelled.getString("id"), page.getJSONArray("list").getJSONObject(0).getString("id"));
	}
}
