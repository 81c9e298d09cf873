package com.dalralio.lawyerapp.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Order module (and Inquiry.inquiry_order_status). An order
 * ("orders") has advice_type 1 phone consultation (call_type 1 regular, 2 expert, 3 with a
 * recommended lawyer), 2 entrustment (service_type 1-5, lawyers quote) or 3 lawyer representation.
 * status: 0 unpaid, 1 paid (types 1/3: open for lawyers to grab; type 2: paid, in service),
 * 2 in service (types 1/3; type 2: lawyer chosen, awaiting payment), 3 done, 5 expired, -1 cancelled.
 * Grabs and quotes are "grabs" rows, calls "services", comments "comments", rewards "rewards",
 * contracts "contracts" with "contract_signers". Only a balance payment pays; the gateways stay unpaid.
 */
final class OrderApi {

	/** The screens' code for "the order's state does not allow this" (they close on it). */
	static final String STATE = "0014";
	/** order_allow_get's code when a user has chosen the lawyer: data.list.detail is the order. */
	static final String SELECTED = "0015";
	/** Seconds an order stays open: phone/representation orders for grabbing, entrustments for quotes. */
	static final long GRAB_WINDOW = 300;
	static final long QUOTE_WINDOW = 12 * 3600;

	private static final String[] DETAIL_KEYS = { "side", "meet_area", "meet_time", "outline", "service_time",
			"company", "industry", "aims", "ser_cont", "talks_area", "talks_time", "entrust_type", "law_type",
			"is_price", "transfer", "uses", "review" };

	private OrderApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		on(s, "Order.order_law_type_index", r -> Api.ok(lawTypes(st, r)));
		on(s, "Order.order_get_law_type", r -> Api.ok(lawTypes(st, r)));
		on(s, "Order.order_law_type_detail", r -> lawTypeDetail(st, r));
		on(s, "Order.order_add", r -> add(st, r));
		on(s, "Order.order_service_add", r -> serviceAdd(st, r));
		on(s, "Order.order_pay", r -> pay(st, r));
		s.onGet("/alipay/sign", r -> !r.has("out_trade_no") ? null : text("out_trade_no=\"" + r.get("out_trade_no")
				+ "\"&subject=\"" + r.get("subject") + "\"&total_fee=\"" + r.get("total_fee") + "\""));
		s.onGet("/yipiaolian/pay", r -> text("易票联支付不可用，订单" + r.get("order_no") + "未支付"));
		on(s, "Order.order_request", r -> payState(st, r));
		on(s, "Inquiry.inquiry_order_status", r -> payState(st, r));
		on(s, "Order.order_reward_status", r -> {
			JSONObject w = rewardByNo(st, r.require("order_no"));
			return Api.put(Api.ok(Api.pick(w, "order_no", "status", "money")), "status", w.optInt("status"));
		});
		on(s, "Order.order_lawyer_work_status", r -> {
			JSONObject m = lawyer(st, r);
			Api.put(m, "work_status", "0".equals(r.get("work_status")) ? "0" : "1");
			return Api.ok(Api.obj("work_status", m.optString("work_status")));
		});
		on(s, "Order.order_allow_get", r -> allowGet(st, r));
		on(s, "Order.order_grab", r -> grab(st, r));
		on(s, "Order.order_grab_status", r -> {
			JSONObject g = grabOf(st, r.require("id"), lawyer(st, r).optString("uid"));
			if (g == null || g.optString("money").isEmpty()) {
				throw Api.failure(Api.NOT_FOUND, "尚未报价");
			}
			JSONObject o = Api.ok(Api.pick(g, "id", "order_id", "money", "plan"));
			return Api.put(Api.put(o, "money", g.optString("money")), "plan", g.optString("plan"));
		});
		on(s, "Order.order_graber_list", r -> {
			JSONObject o = own(st, st.user(r), r.require("id"));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject g : st.where("grabs", "order_id", o.optString("id"))) {
				out.add(graberRow(st, r, g));
			}
			return Api.ok(Api.page(r, out));
		});
		on(s, "Order.order_remind", r -> {
			int online = 0;
			for (JSONObject m : st.where("members", "utype", "2")) {
				online += m.has("token") && !"0".equals(m.optString("work_status")) ? 1 : 0;
			}
			String tip = online > 0 ? "当前有" + online + "位律师在线，请在律师抢单后尽快选择" : "暂无律师在线，请耐心等待";
			return Api.put(Api.ok(Api.obj("online", online)), "reason", tip);
		});
		on(s, "Order.order_select_graber", r -> select(st, r));
		on(s, "Order.order_banding_lawyer", r -> bind(st, r));
		on(s, "Order.order_service_time", r -> serviceTime(st, r));
		on(s, "Order.order_feedback", r -> feedback(st, r));
		on(s, "Order.order_delay", r -> {
			JSONObject o = lawyersOrder(st, lawyer(st, r), r.require("id"));
			if (!inService(o) || "1".equals(o.optString("delay"))) {
				throw Api.failure(STATE, inService(o) ? "已申请过延时" : "订单已取消或已结束");
			}
			Api.put(o, "delay", "1");
			Api.put(o, "served_at", Api.nowSeconds());
			tell(st, o, true, "律师申请延时服务", "律师暂时无法服务，将在稍后联系您");
			return Api.ok(Api.obj("id", o.optString("id"), "delay", "1"));
		});
		on(s, "Order.order_select_delay", r -> {
			JSONObject o = own(st, st.user(r), r.require("order_id"));
			if (!"1".equals(o.optString("delay"))) {
				throw Api.failure(STATE, "律师未申请延时");
			}
			return Api.ok(Api.obj("order_id", o.optString("id"), "delay", "1"));
		});
		on(s, "Order.order_press", r -> press(st, r));
		on(s, "Order.order_cancel", r -> cancel(st, r));
		on(s, "Order.order_comment_graber", r -> comment(st, r));
		on(s, "Order.order_graber_comment", r -> lawyerComments(st, r));
		on(s, "Order.order_reward", r -> reward(st, r));
		on(s, "Order.order_list", r -> Api.ok(Api.page(r, userList(st, r))));
		on(s, "Order.order_list_lawyer", r -> Api.ok(Api.page(r, lawyerList(st, r))));
		on(s, "Order.order_detail", r -> Api.ok(detail(st, r, visible(st, r))));
		on(s, "Order.order_lawyer_to_index", r -> Api.ok(Api.page(r, lawyersIndex(st, r))));
		on(s, "Order.order_lawyer_recommend", r -> Api.ok(Api.page(r, recommend(st, r))));
		on(s, "Order.order_lawyer_team", r -> {
			JSONArray teams = new JSONArray();
			for (JSONObject t : st.table("price_teams")) {
				teams.put(Api.pick(t, "id", "title", "price"));
			}
			return Api.put(Api.ok(Api.obj("list", teams)), "list", teams);
		});
		on(s, "Order.order_contract_add", r -> contractAdd(st, r));
		on(s, "Order.order_contract_list", r -> Api.ok(Api.page(r, contracts(st, st.user(r), r.get("type")))));
		on(s, "Order.order_contract_detail", r -> contractDetail(st, r));
	}

	/** The payment gateways stand in here: Alipay's order string (what PayTask is given), YiPiaoLian's page. */
	private static StubServer.Response text(String body) {
		return new StubServer.Response(200, "text/plain; charset=utf-8", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Registers m, letting open orders whose window has passed expire first. */
	private static void on(StubServer s, String name, StubServer.Method m) {
		s.on(name, r -> {
			expire(s.store);
			return m.call(r);
		});
	}

	// ---- orders ----

	private static String type(JSONObject o) {
		return o.optString("advice_type");
	}

	private static boolean isStatus(JSONObject o, String... states) {
		for (String x : states) {
			if (x.equals(o.optString("status"))) {
				return true;
			}
		}
		return false;
	}

	/** Types 1/3 in status 2, type 2 paid (status 1): the chosen lawyer serves. */
	private static boolean inService(JSONObject o) {
		return "2".equals(type(o)) ? isStatus(o, "1") : isStatus(o, "2");
	}

	/** Open for lawyers: types 1/3 paid and unchosen (not a recommended-lawyer order), type 2 unquoted-for. */
	private static boolean open(JSONObject o) {
		long age = Api.nowSeconds() - o.optLong("dateline");
		if ("2".equals(type(o))) {
			return isStatus(o, "0") && age < QUOTE_WINDOW;
		}
		return isStatus(o, "1") && o.optString("lawyer_uid").isEmpty() && !"3".equals(o.optString("call_type"))
				&& age < GRAB_WINDOW;
	}

	/** Open orders nobody was chosen for within their window become expired (5), refunded when paid. */
	private static void expire(Store st) {
		for (JSONObject o : st.table("orders")) {
			boolean waiting = "2".equals(type(o)) ? isStatus(o, "0")
					: isStatus(o, "1") && o.optString("lawyer_uid").isEmpty() && !"3".equals(o.optString("call_type"));
			if (waiting && !open(o)) {
				Api.put(o, "status", "5");
				refund(st, o, "订单失效退款");
			}
		}
	}

	private static void refund(Store st, JSONObject o, String title) {
		double paid = o.optDouble("paid_money", 0);
		if (paid > 0) {
			st.moveMoney(st.member(o.optString("uid")), paid, title + " " + o.optString("order_no"));
			Api.put(o, "money", Api.money(o.optDouble("money", 0) + paid));
			Api.put(o, "paid_money", "0.00");
		}
	}

	private static JSONObject newOrder(Store st, JSONObject user, String adviceType) {
		JSONObject o = st.insert("orders", Api.obj("uid", user.optString("uid"), "advice_type", adviceType, "status", "0",
				"call_status", "0", "rate_status", "0", "delay", "0", "lawyer_uid", "", "money", "0.00",
				"reward_money", "0.00", "createtime", Api.now(), "addtime", Api.nowSeconds(), "dateline", Api.nowSeconds()));
		return Api.put(o, "order_no", "LS" + Api.nowSeconds() + o.optString("id"));
	}

	/** Sets amount, takes the member's unused coupon cid off it (real_amount, money = discount). */
	private static void price(Store st, JSONObject o, JSONObject user, double amount, String cid) {
		double discount = 0;
		if (!cid.isEmpty()) {
			JSONObject c = null;
			for (JSONObject mine : st.where("member_coupons", "uid", user.optString("uid"))) {
				c = mine.optString("cid").equals(cid) && "0".equals(mine.optString("status")) ? mine : c;
			}
			if (c == null || c.optLong("get_time") + c.optLong("expiry_time") * 86400 < Api.nowSeconds()) {
				throw Api.failure(Api.NOT_FOUND, "优惠券不可用");
			}
			Api.put(c, "status", "1");
			Api.put(c, "order_id", o.optString("id"));
			discount = Math.min(amount, c.optDouble("money", 0));
			Api.put(o, "cid", cid);
		}
		Api.put(o, "amount", Api.money(amount));
		Api.put(o, "money", Api.money(discount));
		Api.put(o, "real_amount", Api.money(amount - discount));
	}

	/** The price of an order mode (order_modes: a fixed price, or times the law type's price). */
	private static double modePrice(Store st, String adviceType, String callType, JSONObject law) {
		for (JSONObject m : st.where("order_modes", "advice_type", adviceType)) {
			if (callType.isEmpty() || m.optString("call_type").equals(callType)) {
				if (m.has("price")) {
					return m.optDouble("price", 0);
				}
				if (law != null && m.optDouble("times", 0) > 0) {
					return law.optDouble("price", 0) * m.optDouble("times", 0);
				}
			}
		}
		throw Api.failure(Api.MISSING, "咨询方式有误");
	}

	/** Phone consultation: law_id, call_type (3 with price_team_id), lang, cid, is_pay_another, another_phone. */
	private static Object add(Store st, Request r) {
		JSONObject u = st.user(r);
		JSONObject law = st.require("law_types", r.require("law_id"));
		String callType = r.get("call_type", "1");
		double amount;
		if ("3".equals(callType)) {
			JSONObject team = st.get("price_teams", r.require("price_team_id"));
			if (team == null) {
				throw Api.failure(Api.NOT_FOUND, "价格信息有误");
			}
			amount = team.optDouble("price", 0);
		} else {
			amount = modePrice(st, "1", callType, law);
		}
		boolean another = "1".equals(r.get("is_pay_another"));
		if (another && !r.get("another_phone").matches("1\\d{10}")) {
			throw Api.failure(Api.MISSING, "请填写正确的对方手机号");
		}
		JSONObject o = newOrder(st, u, "1");
		Api.put(o, "call_type", callType);
		Api.put(o, "law_id", law.optString("id"));
		Api.put(o, "law_type", law.optString("title"));
		Api.put(o, "lang", r.get("lang", "普通话"));
		Api.put(o, "price_team_id", r.get("price_team_id"));
		Api.put(o, "is_pay_another", another ? "1" : "0");
		Api.put(o, "another_phone", another ? r.get("another_phone") : "");
		price(st, o, u, amount, r.get("cid"));
		return Api.ok(Api.pick(o, "id", "order_no", "amount", "real_amount", "money", "status"));
	}

	/**
	 * advice_type 2 (entrustment, type = service_type 1-5 and its fields; the user must have
	 * passed identity verification, else code 0099) or 3 (representation: username, thirdname,
	 * thirdphone, cid). Answered as order_detail{order_id} and order_data{order_id, order_no}.
	 */
	private static Object serviceAdd(Store st, Request r) {
		JSONObject u = st.user(r);
		String adviceType = r.require("advice_type");
		JSONObject o;
		if ("2".equals(adviceType)) {
			int serviceType = r.getInt("type", 0);
			if (serviceType < 1 || serviceType > 5) {
				throw Api.failure(Api.MISSING, "服务类型有误");
			}
			if (!"2".equals(u.optString("authenticate"))) {
				throw Api.failure("0099", "请先完成实名认证");
			}
			JSONObject detail = new JSONObject();
			for (String k : DETAIL_KEYS) {
				if (r.has(k)) {
					Api.put(detail, k, r.get(k));
				}
			}
			o = newOrder(st, u, "2");
			Api.put(o, "service_type", String.valueOf(serviceType));
			Api.put(o, "detail", detail);
			Api.put(o, "amount", "0.00");
			Api.put(o, "real_amount", "0.00");
		} else if ("3".equals(adviceType)) {
			String third = r.require("thirdname");
			if (!r.require("thirdphone").matches("1\\d{10}")) {
				throw Api.failure(Api.MISSING, "请填写正确的被告知人手机号");
			}
			double amount = modePrice(st, "3", "", null);
			o = newOrder(st, u, "3");
			Api.put(o, "username", r.get("username", u.optString("realname", u.optString("nickname"))));
			Api.put(o, "thirdname", third);
			Api.put(o, "thirdphone", r.get("thirdphone"));
			price(st, o, u, amount, r.get("cid"));
		} else {
			throw Api.failure(Api.MISSING, "咨询类型有误");
		}
		JSONObject ids = Api.obj("order_id", o.optString("id"), "order_no", o.optString("order_no"));
		JSONObject answer = Api.ok(ids);
		Api.put(answer, "order_detail", Api.put(Api.pick(o, "advice_type", "service_type", "status"), "order_id", o.optString("id")));
		return Api.put(answer, "order_data", Api.put(Api.pick(o, "order_no", "amount", "real_amount"), "order_id", o.optString("id")));
	}

	/**
	 * pay_orderno of an order (type 1) or a reward (type 2). pay_type 3 pays from the balance;
	 * 1 Alipay, 2 WeChat, 4 YiPiaoLian need a gateway that can't be had: the attempt is recorded
	 * unpaid; Alipay gets a sign link (its order string goes to the PayTask stand-in, which answers
	 * unpaid), YiPiaoLian a page saying it is unavailable, WeChat no merchant parameters.
	 */
	private static Object pay(Store st, Request r) {
		JSONObject u = st.user(r);
		String no = r.require("pay_orderno");
		boolean isReward = "2".equals(r.get("type"));
		JSONObject target = isReward ? rewardByNo(st, no) : st.find("orders", "order_no", no);
		if (target == null || !target.optString("uid").equals(u.optString("uid"))) {
			throw Api.failure(Api.NOT_FOUND, "订单不存在");
		}
		if (target.has("pay_time")) {
			throw Api.failure(STATE, "订单已支付");
		}
		if (!isReward && !("2".equals(type(target)) ? isStatus(target, "2") : isStatus(target, "0"))) {
			throw Api.failure(STATE, "订单当前不能支付");
		}
		double due = target.optDouble(isReward ? "money" : "real_amount", 0);
		String payType = r.get("pay_type");
		if (!"3".equals(payType)) {
			st.insert("payments", Api.obj("uid", u.optString("uid"), "order_no", no, "pay_type", payType,
					"money", Api.money(due), "status", "0", "create_time", Api.now()));
			JSONObject answer = Api.ok(Api.obj("order_no", no, "pay_type", payType, "money", Api.money(due), "status", "0"));
			if ("1".equals(payType)) {
				// the app posts postinfo to signlink for the order string it hands to Alipay's PayTask
				Api.put(answer, "signlink", r.base + "/alipay/sign");
				Api.put(answer, "postinfo", Api.obj("out_trade_no", no, "total_fee", Api.money(due), "subject", isReward ? "打赏" : "订单支付"));
			} else if ("4".equals(payType)) {
				Api.put(answer, "pay_url", java.net.URLEncoder.encode(r.base + "/yipiaolian/pay?order_no=" + no, java.nio.charset.StandardCharsets.UTF_8));
			}
			return Api.put(Api.put(answer, "order_no", no), "status", "0");
		}
		st.moveMoney(u, -due, (isReward ? "打赏支付 " : "订单支付 ") + no);
		Api.put(target, "pay_time", Api.nowSeconds());
		Api.put(target, "pay_type", payType);
		if (isReward) {
			Api.put(target, "status", "1");
			JSONObject o = st.get("orders", target.optString("order_id"));
			Api.put(o, "reward_money", Api.money(o.optDouble("reward_money", 0) + due));
			st.addIncome(target.optString("lawyer_uid"), "award", due, "用户打赏 " + o.optString("order_no"));
			tell(st, o, false, "您收到一笔打赏", "用户为订单打赏" + Api.money(due) + "元");
		} else {
			Api.put(target, "status", "1");
			Api.put(target, "paid_money", Api.money(due));
			Api.put(target, "dateline", Api.nowSeconds());
			if (!target.optString("lawyer_uid").isEmpty()) {
				Api.put(target, "served_at", Api.nowSeconds());
				tell(st, target, false, "用户已付款", "订单" + no + "已付款，请尽快服务");
			}
		}
		JSONObject answer = Api.ok(Api.obj("order_no", no, "money", Api.money(due), "balance", u.optString("money")));
		return Api.put(answer, "money", u.optString("money"));
	}

	private static JSONObject rewardByNo(Store st, String no) {
		JSONObject w = st.find("rewards", "order_no", no);
		if (w == null) {
			throw Api.failure(Api.NOT_FOUND, "订单不存在");
		}
		return w;
	}

	/** type 1 an order, 2 a reward, 3 a recharge, by order_no: success once paid. */
	private static Object payState(Store st, Request r) {
		String no = r.require("order_no");
		String type = r.get("type", "1");
		JSONObject row = st.find("2".equals(type) ? "rewards" : "3".equals(type) ? "recharges" : "orders", "order_no", no);
		if (row == null) {
			throw Api.failure(Api.NOT_FOUND, "订单不存在");
		}
		boolean paid = "3".equals(type) ? "1".equals(row.optString("status")) : row.has("pay_time");
		if (!paid) {
			throw Api.failure(STATE, "订单未支付");
		}
		return Api.ok(Api.obj("order_no", no, "status", 1));
	}

	// ---- lawyers take orders ----

	/** The lawyer of the request's token; a NO_LOGIN failure for a user's token. */
	private static JSONObject lawyer(Store st, Request r) {
		JSONObject m = st.user(r);
		if (!"2".equals(m.optString("utype"))) {
			throw Api.failure(Api.NO_LOGIN, "请以律师身份登录");
		}
		return m;
	}

	private static String lawyerAuth(JSONObject m) {
		return m.has("lawyer_authenticate") ? m.optString("lawyer_authenticate") : m.optString("authenticate", "0");
	}

	/** The top-level law type of a law type id. */
	private static String topLaw(Store st, String lawId) {
		JSONObject t = st.get("law_types", lawId);
		for (int i = 0; t != null && !"0".equals(t.optString("pid", "0")) && i < 10; i++) {
			JSONObject parent = st.get("law_types", t.optString("pid"));
			if (parent == null) {
				break;
			}
			t = parent;
		}
		return t == null ? "" : t.optString("id");
	}

	/** Whether the lawyer may take the order: phone consultations only in the lawyer's fields. */
	private static boolean mayTake(Store st, JSONObject lawyer, JSONObject o) {
		if (!"1".equals(type(o))) {
			return true;
		}
		JSONArray fields = lawyer.optJSONArray("law_types");
		String top = topLaw(st, o.optString("law_id"));
		for (int i = 0; fields != null && i < fields.length(); i++) {
			if (fields.optString(i).equals(top)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject grabOf(Store st, String orderId, String uid) {
		for (JSONObject g : st.where("grabs", "order_id", orderId)) {
			if (g.optString("uid").equals(uid)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * The orders open to this lawyer, newest first, paged by dateline (before_time, after_time,
	 * limit). An order whose user chose this lawyer and that the lawyer was not yet told of is
	 * answered instead, once, with code 0015 and data.list.detail.
	 */
	private static Object allowGet(Store st, Request r) {
		JSONObject me = lawyer(st, r);
		String uid = me.optString("uid");
		for (JSONObject o : st.where("orders", "lawyer_uid", uid)) {
			if (!"2".equals(type(o)) && isStatus(o, "2") && !"1".equals(o.optString("told"))) {
				Api.put(o, "told", "1");
				JSONObject answer = Api.ok(Api.obj("list", Api.obj("detail", lawyerRow(st, r, o))));
				return Api.put(Api.put(answer, "code", SELECTED), "reason", "用户已选择您，请尽快服务");
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (!"0".equals(me.optString("work_status"))) {
			long before = r.has("before_time") ? r.getInt("before_time", 0) : Long.MAX_VALUE;
			long after = r.getInt("after_time", 0);
			for (JSONObject o : st.table("orders")) {
				long t = o.optLong("dateline");
				if (open(o) && mayTake(st, me, o) && t < before && t > after) {
					JSONObject row = lawyerRow(st, r, o);
					Api.put(row, "dateline", t);
					Api.put(row, "sercive_time", Api.nowSeconds() - t);
					Api.put(row, "grab_status", grabOf(st, o.optString("id"), uid) == null ? "0" : "1");
					Api.put(row, "detail", o.optJSONObject("detail") == null ? new JSONObject() : o.optJSONObject("detail"));
					rows.add(0, row);
				}
			}
			Collections.sort(rows, (a, b) -> Long.compare(b.optLong("dateline"), a.optLong("dateline")));
		}
		JSONObject data = Api.page(r, rows);
		return Api.ok(data);
	}

	/** id of an open order; advice_type 2 is a quote (money, plan). One grab per lawyer and order. */
	private static Object grab(Store st, Request r) {
		JSONObject me = lawyer(st, r);
		String auth = lawyerAuth(me);
		if (!"2".equals(auth)) {
			throw Api.failure("1".equals(auth) ? "0100" : "0099", "1".equals(auth) ? "您的执业认证正在审核中" : "请先完成执业认证");
		}
		JSONObject o = st.require("orders", r.require("id"));
		if (!open(o)) {
			throw Api.failure(STATE, "该订单已被选定或已失效");
		}
		if (!mayTake(st, me, o)) {
			throw Api.failure(STATE, "该订单不在您的擅长领域");
		}
		if (grabOf(st, o.optString("id"), me.optString("uid")) != null) {
			throw Api.failure(Api.EXISTS, "2".equals(type(o)) ? "您已报过价" : "您已抢过该订单");
		}
		String money = "";
		String plan = "";
		if ("2".equals(type(o))) {
			double m = r.getDouble("money", 0);
			if (!(m > 0)) {
				throw Api.failure(Api.MISSING, "报价有误");
			}
			money = Api.money(m);
			plan = r.require("plan");
		}
		JSONObject g = st.insert("grabs", Api.obj("order_id", o.optString("id"), "uid", me.optString("uid"), "money", money,
				"plan", plan, "status", "0", "create_time", Api.now()));
		return Api.ok(Api.pick(g, "id", "order_id", "money", "plan"));
	}

	/** The user picks a grab (id): types 1/3 go into service, type 2 awaits payment of the quote. */
	private static Object select(Store st, Request r) {
		JSONObject g = st.require("grabs", r.require("id"));
		JSONObject o = own(st, st.user(r), g.optString("order_id"));
		if (!o.optString("lawyer_uid").isEmpty() || !isStatus(o, "2".equals(type(o)) ? "0" : "1")) {
			throw Api.failure(STATE, "订单已选定律师或已失效");
		}
		Api.put(g, "status", "1");
		Api.put(o, "lawyer_uid", g.optString("uid"));
		Api.put(o, "status", "2");
		if ("2".equals(type(o))) {
			Api.put(o, "amount", g.optString("money"));
			Api.put(o, "real_amount", g.optString("money"));
			Api.put(o, "plan", g.optString("plan"));
		} else {
			Api.put(o, "served_at", Api.nowSeconds());
		}
		tell(st, o, false, "用户选择了您", "订单" + o.optString("order_no") + "的用户选择了您");
		return Api.ok(Api.obj("order_id", o.optString("id"), "lawyer_uid", g.optString("uid"), "status", o.optString("status")));
	}

	/** Binds lawyer uid to the user's paid order id (a recommended lawyer, or the lawyer chosen before paying). */
	private static Object bind(Store st, Request r) {
		JSONObject o = own(st, st.user(r), r.require("id"));
		JSONObject lawyer = st.member(r.require("uid"));
		if (lawyer == null || !"2".equals(lawyer.optString("utype"))) {
			throw Api.failure(Api.NOT_FOUND, "律师不存在");
		}
		String bound = o.optString("lawyer_uid");
		if (!bound.isEmpty() && !bound.equals(lawyer.optString("uid"))) {
			throw Api.failure(STATE, "订单已有律师");
		}
		if (!o.has("pay_time") || !isStatus(o, "1", "2")) {
			throw Api.failure(STATE, "请先支付订单");
		}
		if (bound.isEmpty()) {
			Api.put(o, "lawyer_uid", lawyer.optString("uid"));
			Api.put(o, "served_at", Api.nowSeconds());
			if (!"2".equals(type(o))) {
				Api.put(o, "status", "2");
			}
			tell(st, o, false, "用户选择了您", "订单" + o.optString("order_no") + "的用户选择了您");
		}
		return Api.ok(Api.obj("order_id", o.optString("id"), "lawyer_uid", lawyer.optString("uid"), "status", o.optString("status")));
	}

	// ---- service ----

	private static JSONObject lawyersOrder(Store st, JSONObject lawyer, String id) {
		JSONObject o = st.require("orders", id);
		if (!o.optString("lawyer_uid").equals(lawyer.optString("uid"))) {
			throw Api.failure(Api.NOT_FOUND, "订单不存在");
		}
		return o;
	}

	private static JSONObject own(Store st, JSONObject user, String id) {
		JSONObject o = st.require("orders", id);
		if (!o.optString("uid").equals(user.optString("uid"))) {
			throw Api.failure(Api.NOT_FOUND, "订单不存在");
		}
		return o;
	}

	/** Done: status 3, the lawyer earns the order's amount, the user is told. */
	private static void finish(Store st, JSONObject o) {
		Api.put(o, "status", "3");
		Api.put(o, "finish_time", Api.now());
		st.addIncome(o.optString("lawyer_uid"), "order", o.optDouble("amount", 0), "订单收入 " + o.optString("order_no"));
		tell(st, o, true, "服务已完成", "订单" + o.optString("order_no") + "的服务已完成");
	}

	/**
	 * A call of the lawyer's order in service (is_third 1: to the third party): time_type 1 starts
	 * one (data.id), 2 ends call id (a phone order is then done, a representation order once the
	 * call to the third party ends), 3 drops it.
	 */
	private static Object serviceTime(Store st, Request r) {
		JSONObject me = lawyer(st, r);
		JSONObject o = lawyersOrder(st, me, r.require("order_id"));
		if (!inService(o)) {
			throw Api.failure(STATE, "订单已取消或已结束");
		}
		String timeType = r.require("time_type");
		if ("1".equals(timeType)) {
			JSONObject svc = st.insert("services", Api.obj("order_id", o.optString("id"), "uid", me.optString("uid"),
					"is_third", r.get("is_third", "0"), "start_time", r.getInt("start_time", (int) Api.nowSeconds()),
					"status", "1"));
			Api.put(o, "call_status", "1");
			return Api.ok(Api.pick(svc, "id", "order_id", "start_time"));
		}
		JSONObject svc = st.require("services", r.require("id"));
		if (!svc.optString("order_id").equals(o.optString("id")) || !"1".equals(svc.optString("status"))) {
			throw Api.failure(STATE, "该次服务已结束");
		}
		if ("3".equals(timeType)) {
			Api.put(svc, "status", "0");
			boolean called = false;
			for (JSONObject x : st.where("services", "order_id", o.optString("id"))) {
				called |= !"0".equals(x.optString("status"));
			}
			Api.put(o, "call_status", called ? "1" : "0");
			return Api.ok(Api.pick(svc, "id", "status"));
		}
		long end = Math.max(svc.optLong("start_time"), r.getInt("end_time", (int) Api.nowSeconds()));
		Api.put(svc, "end_time", end);
		Api.put(svc, "duration", end - svc.optLong("start_time"));
		Api.put(svc, "status", "2");
		if ("1".equals(type(o)) || ("3".equals(type(o)) && "1".equals(svc.optString("is_third")))) {
			finish(st, o);
		}
		return Api.ok(Api.pick(svc, "id", "order_id", "duration"));
	}

	/** The lawyer's report: advisory/legal_basis/proposal (type 1), request/result/proposal (3), proposal (2, which completes it). */
	private static Object feedback(Store st, Request r) {
		JSONObject o = lawyersOrder(st, lawyer(st, r), r.require("order_id"));
		if (o.has("feedback")) {
			throw Api.failure(Api.EXISTS, "已提交过反馈");
		}
		String t = type(o);
		if ("2".equals(t) ? !isStatus(o, "1") : !isStatus(o, "3")) {
			throw Api.failure(STATE, "请先完成服务");
		}
		String[] keys = "1".equals(t) ? new String[] { "advisory", "legal_basis", "proposal" }
				: "3".equals(t) ? new String[] { "request", "result", "proposal" } : new String[] { "proposal" };
		JSONObject fb = Api.obj("time", Api.now());
		for (String k : keys) {
			Api.put(fb, k, r.require(k));
		}
		Api.put(o, "feedback", fb);
		if ("2".equals(t)) {
			finish(st, o);
		} else {
			tell(st, o, true, "律师已反馈", "订单" + o.optString("order_no") + "的律师反馈已提交");
		}
		return Api.ok(Api.obj("order_id", o.optString("id")));
	}

	/** type 1: the lawyer reminds the user to pay the chosen quote (order id); type 2: a signer urges the others to sign contract id. */
	private static Object press(Store st, Request r) {
		if ("2".equals(r.get("type"))) {
			JSONObject me = st.user(r);
			JSONObject c = st.require("contracts", r.require("id"));
			JSONObject mine = signer(st, c, me.optString("uid"));
			if (mine == null || !"1".equals(mine.optString("is_sign")) || "1".equals(c.optString("status"))) {
				throw Api.failure(STATE, "当前无需催签");
			}
			for (JSONObject x : st.where("contract_signers", "contract_id", c.optString("id"))) {
				JSONObject m = st.member(x.optString("uid"));
				if (!"1".equals(x.optString("is_sign")) && m != null) {
					MessageApi.add(st, m.optString("uid"), m.optString("utype"), "2", "合同催签", "请尽快签署合同《" + c.optString("title") + "》", "");
				}
			}
			return Api.ok(Api.obj("id", c.optString("id")));
		}
		JSONObject o = lawyersOrder(st, lawyer(st, r), r.require("id"));
		if (!"2".equals(type(o)) || !isStatus(o, "2")) {
			throw Api.failure(STATE, "订单无需催款");
		}
		tell(st, o, true, "律师提醒您付款", "订单" + o.optString("order_no") + "待支付" + o.optString("real_amount") + "元");
		return Api.ok(Api.obj("id", o.optString("id")));
	}

	/** type 1 the user, 2 the lawyer, cancels order_id before any call; what was paid goes back to the balance. */
	private static Object cancel(Store st, Request r) {
		boolean byLawyer = "2".equals(r.get("type"));
		JSONObject o = byLawyer ? lawyersOrder(st, lawyer(st, r), r.require("order_id")) : own(st, st.user(r), r.require("order_id"));
		boolean beforeCall = inService(o) && "0".equals(o.optString("call_status"));
		boolean allowed = byLawyer ? beforeCall
				: isStatus(o, "0") || ("2".equals(type(o)) ? isStatus(o, "2") || beforeCall : isStatus(o, "1") || beforeCall);
		if (!allowed) {
			throw Api.failure(STATE, "订单已在服务中或已结束，不能取消");
		}
		Api.put(o, "status", "-1");
		Api.put(o, "cancel_time", Api.now());
		refund(st, o, "订单取消退款");
		if (!o.optString("lawyer_uid").isEmpty()) {
			tell(st, o, !byLawyer, "订单已取消", "订单" + o.optString("order_no") + "已取消");
		}
		return Api.ok(Api.obj("order_id", o.optString("id"), "status", "-1", "money", o.optString("money")));
	}

	/**
	 * A service message about order o to its user (toUser) or its lawyer. Its type_id is what the
	 * message lists open: to the user 3 a quote to pay, 4 a finished order; to the lawyer 5 a quote
	 * chosen and awaiting payment, 6 an entrustment paid to serve; 1 nothing to open.
	 */
	private static void tell(Store st, JSONObject o, boolean toUser, String title, String intro) {
		String uid = o.optString(toUser ? "uid" : "lawyer_uid");
		if (!uid.isEmpty()) {
			boolean entrust = "2".equals(type(o));
			String typeId = toUser ? (isStatus(o, "3") ? "4" : entrust && isStatus(o, "2") ? "3" : "1")
					: !entrust ? "1" : isStatus(o, "2") ? "5" : isStatus(o, "1") ? "6" : "1";
			Api.put(MessageApi.add(st, uid, toUser ? "1" : "2", "3", title, intro, o.optString("id")), "type_id", typeId);
		}
	}

	// ---- comments and rewards ----

	/** order_id, auid (its lawyer), comment_type 1 good / 2 medium / 3 bad, three stars, content; once, after the service. */
	private static Object comment(Store st, Request r) {
		JSONObject me = st.user(r);
		JSONObject o = own(st, me, r.require("order_id"));
		if (!isStatus(o, "3") && !(inService(o) && "1".equals(o.optString("call_status")))) {
			throw Api.failure(STATE, "服务完成后才能评价");
		}
		String lawyer = o.optString("lawyer_uid");
		if (r.has("auid") && !r.get("auid").equals(lawyer)) {
			throw Api.failure(Api.NOT_FOUND, "律师不存在");
		}
		if ("1".equals(o.optString("rate_status"))) {
			throw Api.failure(Api.EXISTS, "您已评价过该订单");
		}
		String type = r.get("comment_type", "1");
		if (!type.matches("[123]")) {
			throw Api.failure(Api.MISSING, "评价类型有误");
		}
		double[] stars = new double[3];
		String[] keys = { "patient_star", "careful_star", "attitude_star" };
		JSONObject c = Api.obj("lawyer_uid", lawyer, "uid", me.optString("uid"), "nickname",
				me.optString("nickname", me.optString("mobile")), "avatar", me.optString("avatar"), "content", r.get("content"),
				"comment_type", type, "order_id", o.optString("id"), "order_no", o.optString("order_no"),
				"advice_type", type(o), "law_type", o.optString("law_type"), "service_type", o.optString("service_type"),
				"creat_time", Api.now());
		for (int i = 0; i < 3; i++) {
			stars[i] = Math.max(0, Math.min(5, r.getDouble(keys[i], 5)));
			Api.put(c, keys[i], String.valueOf(Math.round(stars[i])));
		}
		Api.put(c, "star", String.valueOf(Math.round((stars[0] + stars[1] + stars[2]) / 3)));
		st.insert("comments", c);
		Api.put(o, "rate_status", "1");
		return Api.ok(Api.pick(c, "id", "order_id", "star", "comment_type"));
	}

	/** A reward of money for the lawyer (auid) of the user's served order; paid through order_pay type 2. */
	private static Object reward(Store st, Request r) {
		JSONObject me = st.user(r);
		JSONObject o = own(st, me, r.require("order_id"));
		if (!isStatus(o, "3") && !inService(o)) {
			throw Api.failure(STATE, "该订单不能打赏");
		}
		String lawyer = o.optString("lawyer_uid");
		if (r.has("auid") && !r.get("auid").equals(lawyer)) {
			throw Api.failure(Api.NOT_FOUND, "律师不存在");
		}
		double money = r.getDouble("money", 0);
		if (!(money > 0)) {
			throw Api.failure(Api.MISSING, "打赏金额有误");
		}
		JSONObject w = st.insert("rewards", Api.obj("order_id", o.optString("id"), "uid", me.optString("uid"),
				"lawyer_uid", lawyer, "money", Api.money(money), "status", "0", "create_time", Api.now()));
		Api.put(w, "order_no", "DS" + Api.nowSeconds() + w.optString("id"));
		return Api.ok(Api.pick(w, "id", "order_no", "order_id", "money", "status"));
	}

	/** A lawyer's ratings from "comments" and grabs: the fields the choose and profile screens read. */
	static JSONObject stats(Store st, String uid) {
		int count = 0;
		int[] kinds = new int[4];
		int[] high = new int[3];
		double star = 0;
		double[] sums = new double[3];
		String[] keys = { "patient_star", "careful_star", "attitude_star" };
		for (JSONObject c : st.where("comments", "lawyer_uid", uid)) {
			count++;
			double s = c.optDouble("star", 0);
			star += s;
			int k = c.optInt("comment_type", 1);
			kinds[k >= 1 && k <= 3 ? k : 1]++;
			for (int i = 0; i < 3; i++) {
				double v = c.optDouble(keys[i], s);
				sums[i] += v;
				high[i] += v >= 4 ? 1 : 0;
			}
		}
		int grabs = 0;
		int chosen = 0;
		for (JSONObject g : st.where("grabs", "uid", uid)) {
			grabs++;
			chosen += "1".equals(g.optString("status")) ? 1 : 0;
		}
		JSONObject o = Api.obj("count", String.valueOf(count), "good", String.valueOf(kinds[1]), "medium",
				String.valueOf(kinds[2]), "bad", String.valueOf(kinds[3]),
				"scale", String.valueOf(count == 0 ? 0 : kinds[1] * 100 / count),
				"star", avg(star, count), "taking", String.valueOf(grabs == 0 ? 0 : chosen * 100 / grabs),
				"use_number", String.valueOf(st.where("orders", "lawyer_uid", uid).size()));
		String[] nums = { "patient_num", "careful_num", "attitude_num" };
		for (int i = 0; i < 3; i++) {
			Api.put(o, nums[i], String.valueOf(high[i]));
			Api.put(o, keys[i] + "_total", avg(sums[i], count));
		}
		return o;
	}

	private static String avg(double sum, int n) {
		return n == 0 ? "0" : String.format(java.util.Locale.US, "%.1f", sum / n);
	}

	/** A lawyer as the user sees one: profile fields and ratings. */
	private static JSONObject lawyerView(Store st, Request r, JSONObject m) {
		JSONObject o = stats(st, m.optString("uid"));
		for (String k : new String[] { "uid", "realname", "lawyer_level", "pract_no", "pract_bodies", "city", "province",
				"work_years", "skilled_in", "mobile" }) {
			Api.put(o, k, m.optString(k));
		}
		Api.put(o, "work_year", m.optString("work_years"));
		Api.put(o, "name", m.optString("realname"));
		Api.put(o, "avatar", Store.url(r, m.optString("avatar")));
		JSONObject price = st.find("lawyer_prices", "uid", m.optString("uid"));
		Api.put(o, "price", price == null ? "" : price.optString("price"));
		// price_id is the price team the lawyer is booked at (what the pay screen sends as price_team_id)
		Api.put(o, "price_id", price == null ? "" : price.optString("team_id"));
		return o;
	}

	private static JSONObject graberRow(Store st, Request r, JSONObject g) {
		JSONObject m = st.member(g.optString("uid"));
		JSONObject o = m == null ? new JSONObject() : lawyerView(st, r, m);
		for (String k : new String[] { "id", "order_id", "uid", "money", "plan", "status", "create_time" }) {
			Api.put(o, k, g.optString(k));
		}
		return o;
	}

	/** uid's profile, ratings and comment_list (paged by start, limit). */
	private static Object lawyerComments(Store st, Request r) {
		JSONObject m = st.member(r.require("uid"));
		if (m == null || !"2".equals(m.optString("utype"))) {
			throw Api.failure(Api.NOT_FOUND, "律师不存在");
		}
		JSONObject data = stats(st, m.optString("uid"));
		Api.put(data, "lawyer_info", lawyerView(st, r, m));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : st.where("comments", "lawyer_uid", m.optString("uid"))) {
			JSONObject row = Api.pick(c, "id", "creat_time", "service_type", "comment_type", "patient_star", "careful_star",
					"attitude_star", "advice_type", "order_no", "law_type", "content", "star");
			Api.put(row, "mb_username", c.optString("nickname"));
			Api.put(row, "mb_avatar", Store.url(r, c.optString("avatar")));
			rows.add(0, row);
		}
		Api.put(data, "comment_list", Api.page(r, rows).optJSONArray("list"));
		return Api.ok(data);
	}

	// ---- lists and details ----

	private static JSONObject userInfo(Store st, Request r, String uid) {
		JSONObject m = st.member(uid);
		if (m == null) {
			return new JSONObject();
		}
		JSONObject o = Api.pick(m, "uid", "realname", "nickname", "mobile");
		Api.put(o, "realname", m.optString("realname", m.optString("nickname")));
		return Api.put(o, "avatar", Store.url(r, m.optString("avatar")));
	}

	/** Seconds since the service began while in service (the screens count an hour down from it), else the calls' length. */
	private static long elapsed(Store st, JSONObject o) {
		if (inService(o) && o.has("served_at")) {
			return Api.nowSeconds() - o.optLong("served_at");
		}
		long sum = 0;
		for (JSONObject x : st.where("services", "order_id", o.optString("id"))) {
			sum += x.optLong("duration");
		}
		return sum;
	}

	/**
	 * The lawyer's view of an order's state: 4 to serve, 3 served awaiting the report, 2 quote
	 * chosen awaiting payment, 1 done, 5 expired, 6 cancelled.
	 */
	private static String lawyerState(JSONObject o) {
		if (isStatus(o, "-1")) {
			return "6";
		}
		if (isStatus(o, "5")) {
			return "5";
		}
		if (isStatus(o, "3")) {
			return o.has("feedback") ? "1" : "3";
		}
		if ("2".equals(type(o)) && isStatus(o, "2")) {
			return "2";
		}
		return inService(o) ? "4" : "0";
	}

	/** An order as the lawyer lists read it. */
	private static JSONObject lawyerRow(Store st, Request r, JSONObject o) {
		JSONObject row = Api.pick(o, "id", "order_no", "uid", "advice_type", "call_type", "law_type", "lang",
				"is_pay_another", "another_phone", "service_type", "username", "thirdname", "call_status", "createtime",
				"status", "reward_money");
		Api.put(row, "basic_money", o.optString("amount"));
		Api.put(row, "feedback_status", lawyerState(o));
		Api.put(row, "service_time1", elapsed(st, o));
		Api.put(row, "grab_status", "1");
		Api.put(row, "user_info", userInfo(st, r, o.optString("uid")));
		Api.put(row, "order_detail", o.optJSONObject("detail") == null ? new JSONObject() : o.optJSONObject("detail"));
		return row;
	}

	/** The lawyer's orders, newest first: advice_type, type 4/1/2/3 as lawyerState, 0 expired or cancelled. */
	private static List<JSONObject> lawyerList(Store st, Request r) {
		JSONObject me = lawyer(st, r);
		String type = r.get("type");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : st.where("orders", "lawyer_uid", me.optString("uid"))) {
			String state = lawyerState(o);
			boolean match = type.isEmpty() || ("0".equals(type) ? "5".equals(state) || "6".equals(state) : type.equals(state));
			if (match && (!r.has("advice_type") || r.get("advice_type").equals(type(o)))) {
				out.add(0, lawyerRow(st, r, o));
			}
		}
		return out;
	}

	/**
	 * The user's orders, newest first: advice_type and type (statuses, e.g. "2,3,5,-1") filter;
	 * without advice_type the user's contracts (order_type 2) are listed among them.
	 */
	private static List<JSONObject> userList(Store st, Request r) {
		JSONObject me = st.user(r);
		List<String> states = new ArrayList<String>();
		for (String x : r.get("type").split(",")) {
			if (!x.trim().isEmpty()) {
				states.add(x.trim());
			}
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : st.where("orders", "uid", me.optString("uid"))) {
			if ((!r.has("advice_type") || r.get("advice_type").equals(type(o)))
					&& (states.isEmpty() || states.contains(o.optString("status")))) {
				JSONObject row = Api.pick(o, "id", "uid", "order_no", "status", "advice_type", "call_type", "law_type",
						"service_type", "thirdname", "call_status", "createtime", "amount", "real_amount", "money", "addtime");
				Api.put(row, "order_type", "1");
				Api.put(row, "service_time", elapsed(st, o));
				Api.put(row, "feedback_status", o.has("feedback") ? "1" : "0");
				JSONObject lawyer = st.member(o.optString("lawyer_uid"));
				if (lawyer != null) {
					Api.put(row, "lawyer", Api.pick(lawyer, "uid", "realname"));
				}
				out.add(0, row);
			}
		}
		if (!r.has("advice_type")) {
			out.addAll(contracts(st, me, ""));
		}
		Collections.sort(out, (a, b) -> Long.compare(b.optLong("addtime"), a.optLong("addtime")));
		return out;
	}

	/** order_detail's order: the user's own, the lawyer's, or one open to a lawyer. */
	private static JSONObject visible(Store st, Request r) {
		JSONObject me = st.user(r);
		JSONObject o = st.require("orders", r.require("id"));
		String uid = me.optString("uid");
		if (uid.equals(o.optString("uid")) || uid.equals(o.optString("lawyer_uid"))
				|| ("2".equals(me.optString("utype")) && open(o))) {
			return o;
		}
		throw Api.failure(Api.NOT_FOUND, "订单不存在");
	}

	private static JSONObject detail(Store st, Request r, JSONObject o) {
		JSONObject d = lawyerRow(st, r, o);
		for (String k : new String[] { "law_id", "amount", "real_amount", "money", "rate_status", "thirdphone", "plan",
				"delay", "lawyer_uid" }) {
			Api.put(d, k, o.optString(k));
		}
		Api.put(d, "detail", o.optJSONObject("detail") == null ? new JSONObject() : o.optJSONObject("detail"));
		Api.put(d, "service_time", elapsed(st, o));
		Api.put(d, "feedback", o.has("feedback") ? o.optJSONObject("feedback") : "待反馈");
		Api.put(d, "member", userInfo(st, r, o.optString("uid")));
		JSONObject lawyer = st.member(o.optString("lawyer_uid"));
		Api.put(d, "graber", lawyer == null ? new JSONObject() : lawyerView(st, r, lawyer));
		// recordings come from the call service, which the stand-in does not have
		Api.put(d, "audio_url", new JSONArray());
		Api.put(d, "third_url", new JSONArray());
		if ("3".equals(type(o))) {
			// a representation includes one call to the third party
			int called = 0;
			for (JSONObject x : st.where("services", "order_id", o.optString("id"))) {
				called += "1".equals(x.optString("is_third")) && "2".equals(x.optString("status")) ? 1 : 0;
			}
			Api.put(d, "call_num", Math.max(0, 1 - called));
		}
		return d;
	}

	// ---- law types and lawyers ----

	/** The law types under pid (default the top level), in table order, with their image URLs. */
	private static JSONObject lawTypes(Store st, Request r) {
		JSONArray list = new JSONArray();
		for (JSONObject t : st.where("law_types", "pid", r.get("pid", "0"))) {
			JSONObject o = Api.pick(t, "id", "pid", "title", "price", "description");
			list.put(Api.put(o, "image", Store.url(r, t.optString("image"))));
		}
		return Api.obj("list", list, "count", list.length());
	}

	/** advice_type 1 + law_id: content/content1/content2 and money/money1 of the modes; 3: money. */
	private static Object lawTypeDetail(Store st, Request r) {
		String adviceType = r.get("advice_type", "1");
		JSONObject law = "1".equals(adviceType) ? st.require("law_types", r.require("law_id")) : null;
		JSONObject data = law == null ? new JSONObject() : Api.pick(law, "id", "title", "description");
		String[] suffix = { "", "1", "2" };
		int i = 0;
		for (JSONObject m : st.where("order_modes", "advice_type", adviceType)) {
			if (i < suffix.length) {
				Api.put(data, "content" + suffix[i], m.optString("content"));
				Api.put(data, "title" + suffix[i], m.optString("title"));
				if (m.has("price") || m.optDouble("times", 0) > 0) {
					Api.put(data, "money" + suffix[i], Api.money(modePrice(st, adviceType, m.optString("call_type"), law)));
				}
			}
			i++;
		}
		return Api.ok(data);
	}

	private static boolean verifiedLawyer(JSONObject m) {
		return "2".equals(m.optString("utype")) && "2".equals(lawyerAuth(m));
	}

	/** Verified lawyers (in law_id's field when given), as the home page lists them. */
	private static List<JSONObject> lawyersIndex(Store st, Request r) {
		String top = r.has("law_id") ? topLaw(st, r.get("law_id")) : "";
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : st.table("members")) {
			JSONArray fields = m.optJSONArray("law_types");
			if (verifiedLawyer(m) && (top.isEmpty() || (fields != null && fields.toString().contains("\"" + top + "\"")))) {
				JSONObject o = lawyerView(st, r, m);
				out.add(Api.put(o, "law_type", m.optString("skilled_in")));
			}
		}
		return out;
	}

	/**
	 * Recommended lawyers ("lawyer_prices": uid, team_id, price): type is a price team, or with
	 * province/city sent, a price range (1 free, 2 20-50, 3 50-100, 4 100-200, 5 200-500, 6 over 500, 7 all).
	 */
	private static List<JSONObject> recommend(Store st, Request r) {
		boolean byRange = r.params.containsKey("province");
		int type = r.getInt("type", 7);
		double[] low = { 0, 0, 20, 50, 100, 200, 500 };
		double[] high = { 0, 0, 50, 100, 200, 500, Double.MAX_VALUE };
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : st.table("lawyer_prices")) {
			JSONObject m = st.member(p.optString("uid"));
			if (m == null) {
				continue;
			}
			double price = p.optDouble("price", 0);
			boolean match;
			if (byRange) {
				match = type < 1 || type > 6 || (type == 1 ? price == 0 : price >= low[type] && price <= high[type]);
				// the app sends names without their suffix (广东 for 广东省, 深圳 for 深圳市)
				match &= !r.has("province") || m.optString("province").startsWith(r.get("province"))
						|| m.optString("service_province").startsWith(r.get("province"));
				match &= !r.has("city") || m.optString("city").startsWith(r.get("city"))
						|| m.optString("service_city").startsWith(r.get("city"));
			} else {
				match = p.optString("team_id").equals(String.valueOf(type));
			}
			if (verifiedLawyer(m) && match) {
				JSONObject o = lawyerView(st, r, m);
				Api.put(o, "id", p.optString("id"));
				Api.put(o, "price_id", p.optString("team_id"));
				Api.put(o, "lawyer_price", p.optString("price"));
				out.add(o);
			}
		}
		return out;
	}

	// ---- contracts ----

	private static JSONObject signer(Store st, JSONObject c, String uid) {
		for (JSONObject x : st.where("contract_signers", "contract_id", c.optString("id"))) {
			if (x.optString("uid").equals(uid)) {
				return x;
			}
		}
		return null;
	}

	/** title, imageids (the caller's uploads), uids (the other signers); the caller is the originator. */
	private static Object contractAdd(Store st, Request r) {
		JSONObject me = st.user(r);
		String title = r.require("title");
		JSONArray images = new JSONArray();
		for (String id : r.require("imageids").split(",")) {
			JSONObject f = st.get("files", id.trim());
			if (f == null || !f.optString("uid").equals(me.optString("uid"))) {
				throw Api.failure(Api.NOT_FOUND, "合同图片不存在，请重新上传");
			}
			images.put(f.optString("id"));
		}
		List<String> uids = new ArrayList<String>();
		for (String uid : r.require("uids").split(",")) {
			uid = uid.trim();
			if (st.member(uid) == null) {
				throw Api.failure(Api.NOT_FOUND, "签署人不存在");
			}
			if (!uid.equals(me.optString("uid")) && !uids.contains(uid)) {
				uids.add(uid);
			}
		}
		JSONObject c = st.insert("contracts", Api.obj("uid", me.optString("uid"), "title", title, "images", images,
				"status", "0", "create_time", Api.now(), "addtime", Api.nowSeconds()));
		st.insert("contract_signers", Api.obj("contract_id", c.optString("id"), "uid", me.optString("uid"), "is_originator", "1", "is_sign", "0"));
		for (String uid : uids) {
			st.insert("contract_signers", Api.obj("contract_id", c.optString("id"), "uid", uid, "is_originator", "0", "is_sign", "0"));
			JSONObject m = st.member(uid);
			MessageApi.add(st, uid, m.optString("utype"), "2", "合同待签署", "您有一份合同《" + title + "》待签署", "");
		}
		return Api.ok(Api.pick(c, "id", "title", "status"));
	}

	/** The member's contracts, newest first: type 0 awaiting the member, 1 awaiting others, 2 all signed. */
	private static List<JSONObject> contracts(Store st, JSONObject me, String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : st.where("contract_signers", "uid", me.optString("uid"))) {
			JSONObject c = st.get("contracts", x.optString("contract_id"));
			boolean done = "1".equals(c.optString("status"));
			boolean signed = "1".equals(x.optString("is_sign"));
			boolean match = type.isEmpty() || ("0".equals(type) && !signed) || ("1".equals(type) && signed && !done)
					|| ("2".equals(type) && done);
			if (match) {
				JSONObject row = Api.pick(c, "id", "title", "status", "create_time", "addtime");
				JSONObject origin = st.member(c.optString("uid"));
				Api.put(row, "originator", origin == null ? "" : origin.optString("realname", origin.optString("nickname")));
				Api.put(row, "is_sign", x.optString("is_sign"));
				Api.put(row, "order_type", "2");
				out.add(0, row);
			}
		}
		return out;
	}

	private static Object contractDetail(Store st, Request r) {
		JSONObject me = st.user(r);
		JSONObject c = st.require("contracts", r.require("id"));
		if (signer(st, c, me.optString("uid")) == null) {
			throw Api.failure(Api.NOT_FOUND, "合同不存在");
		}
		JSONObject d = Api.pick(c, "id", "title", "status", "create_time");
		JSONArray imgs = new JSONArray();
		JSONArray ids = c.optJSONArray("images");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject f = st.get("files", ids.optString(i));
			if (f != null) {
				imgs.put(Api.obj("id", f.optString("id"), "path", f.optString("url")));
			}
		}
		JSONArray signers = new JSONArray();
		for (JSONObject x : st.where("contract_signers", "contract_id", c.optString("id"))) {
			JSONObject s = userInfo(st, r, x.optString("uid"));
			Api.put(s, "is_sign", x.optString("is_sign"));
			Api.put(s, "is_originator", x.optString("is_originator"));
			Api.put(s, "sign_time", x.optString("sign_time"));
			signers.put(s);
		}
		Api.put(d, "img_url", imgs);
		return Api.ok(Api.put(d, "signatory", signers));
	}
}
