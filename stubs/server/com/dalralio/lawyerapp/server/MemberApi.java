package com.dalralio.lawyerapp.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Member module. Members are users (utype "1") and lawyers
 * (utype "2") in the store's "members" table; login checks the stored password and hands out a
 * token, which every other method here takes to find its member.
 */
final class MemberApi {

	/** Fields a member may change through member_updateinfo / lawyer_updateinfo. */
	private static final String[] EDITABLE = { "realname", "nickname", "identity_card", "sex", "province", "city",
			"email", "lang", "avatar", "service_province", "service_city", "service_area", "skilled_lang", "phone",
			"academic", "skilled_in", "work_years", "description" };

	private MemberApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Member.member_login", r -> login(st, r, "1"));
		s.on("Member.lawyer_login", r -> login(st, r, "2"));
		s.on("Member.member_register", r -> register(st, r, "1"));
		s.on("Member.lawyer_register", r -> register(st, r, "2"));
		s.on("Member.member_logout", r -> {
			JSONObject m = st.user(r);
			m.remove("token");
			m.remove("channel_id");
			return Api.ok();
		});
		s.on("Member.member_reset_pwd", r -> resetPwd(st, r, "1"));
		s.on("Member.lawyer_reset_pwd", r -> resetPwd(st, r, "2"));
		s.on("Member.member_updateinfo", r -> updateInfo(st, r));
		s.on("Member.lawyer_updateinfo", r -> updateInfo(st, r));
		s.on("Member.member_findformobile", r -> findByMobile(st, r));
		s.on("Member.member_balance", r -> balance(st, r));
		s.on("Member.member_coupon", r -> Api.ok(Api.page(r, coupons(st, st.user(r)))));
		s.on("Member.member_get_coupon", r -> getCoupon(st, r));
		s.on("Member.member_money_flow", r -> moneyFlow(st, r));
		s.on("Member.member_certificates", r -> certificates(st, r));
		s.on("Member.member_signin", r -> signIn(st, r));
		s.on("Member.member_signature_list", r -> Api.ok(Api.page(r, signatures(st, st.user(r), r))));
		s.on("Member.member_signature", r -> signature(st, r));
		s.on("Member.member_getdefaulsigned", r -> defaultSignature(st, r));
		s.on("Member.member_authenticate", r -> authenticate(st, r));
		s.on("Member.lawyer_authenticate", r -> lawyerAuthenticate(st, r));
		s.on("Member.lawyer_authenticate_status", r -> lawyerAuthStatus(st.user(r)));
		s.on("Member.lawyer_check", r -> lawyerCheck(st, r));
		s.on("Member.lawyer_bank_cards", r -> {
			List<JSONObject> cards = st.where("bank_cards", "uid", st.user(r).optString("uid"));
			return Api.ok(Api.obj("list", new JSONArray(cards), "count", String.valueOf(cards.size())));
		});
		s.on("Member.lawyer_my_income", r -> myIncome(st, r));
		s.on("Member.member_channelid", r -> {
			JSONObject m = st.user(r);
			Api.put(m, "channel_id", r.require("channel_id"));
			return Api.ok(Api.obj("channel_id", m.optString("channel_id")));
		});
	}

	/** What the app reads of a member (JsonParser.parseUserInfo's fields), computed from the store. */
	static JSONObject view(Store st, JSONObject m, Request r) {
		JSONObject o = Api.pick(m, "uid", "utype", "token", "realname", "nickname", "sex", "money", "identity_card",
				"email", "lang", "province", "city", "service_province", "service_city", "service_area", "skilled_lang",
				"phone", "academic", "deposits", "skilled_in", "lawyer_level", "pract_no", "pract_bodies",
				"pract_imageid", "identity_card_imageid", "mobile", "work_years", "channel_id", "reg_time");
		Api.put(o, "integral_sum", m.optDouble("integral_sum", 0));
		Api.put(o, "avatar", Store.url(r, m.optString("avatar")));
		Api.put(o, "pract_image_url", imageUrl(st, r, m.optString("pract_imageid")));
		Api.put(o, "identity_card_image_url", imageUrl(st, r, m.optString("identity_card_imageid")));
		Api.put(o, "isset_bank_cards", st.find("bank_cards", "uid", m.optString("uid")) != null ? "1" : "0");
		Api.put(o, "income", Api.money(income(st, m.optString("uid"), null, -1)));
		Api.put(o, "authenticate", authState(m));
		Api.put(o, "law_types", m.optJSONArray("law_types") == null ? new JSONArray() : m.optJSONArray("law_types"));
		return o;
	}

	/**
	 * skilled_in as the app sends it (GoodFieldActivity): 1-based positions in the list of
	 * top-level law types, e.g. "1,3"; answered as those law types' ids.
	 */
	static JSONArray lawTypes(Store st, String skilledIn) {
		List<JSONObject> top = st.where("law_types", "pid", "0");
		JSONArray ids = new JSONArray();
		for (String p : skilledIn.split(",")) {
			try {
				int i = Integer.parseInt(p.trim()) - 1;
				if (i >= 0 && i < top.size()) {
					ids.put(top.get(i).optString("id"));
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return ids;
	}

	private static String imageUrl(Store st, Request r, String imageId) {
		JSONObject f = imageId.isEmpty() ? null : st.get("files", imageId);
		return f == null ? "" : f.optString("url");
	}

	/** mobile (or username) and password; the member of that kind gets a fresh token. */
	private static Object login(Store st, Request r, String utype) {
		String mobile = r.get("mobile", r.get("username", r.get("phone")));
		if (mobile.isEmpty() || !r.has("password")) {
			throw Api.failure(Api.MISSING, "请输入手机号和密码");
		}
		JSONObject m = st.memberByMobile(mobile, utype);
		if (m == null || !m.optString("password").equals(r.get("password"))) {
			throw Api.failure(Api.BAD_LOGIN, "账号或密码错误");
		}
		st.newToken(m);
		if (r.has("channel_id")) {
			Api.put(m, "channel_id", r.get("channel_id"));
		}
		Api.put(m, "last_login", Api.now());
		// a lawyer's IM account, under the key parseUserInfo reads it by (the app signs in to IM with it)
		JSONObject answer = Api.ok(Api.put(view(st, m, r), "", "2".equals(utype) ? "im" + m.optString("uid") : ""));
		// top-level, where parseUserInfo reads it: the forum's sign-in state for today (signIn keeps the date)
		return Api.put(answer, "hassignnote", Api.now().substring(0, 10).equals(m.optString("signin_date")) ? "已签到" : "未签到");
	}

	/**
	 * mobile, password = check_password; a user's mobile must have passed code_verify first (the
	 * app verifies before it registers). A lawyer also sends realname, identity_card, pract_no,
	 * pract_bodies, the two image ids, skilled_in and sex, and starts unverified.
	 */
	private static Object register(Store st, Request r, String utype) {
		String mobile = r.require("mobile");
		String pwd = r.require("password");
		if (!mobile.matches("1\\d{10}")) {
			throw Api.failure(Api.MISSING, "手机号码格式不正确");
		}
		if (r.has("check_password") && !pwd.equals(r.get("check_password"))) {
			throw Api.failure(Api.MISSING, "两次输入的密码不一致");
		}
		if (pwd.length() < 6) {
			throw Api.failure(Api.MISSING, "密码不能少于6位");
		}
		if (st.memberByMobile(mobile, utype) != null) {
			throw Api.failure(Api.EXISTS, "该手机号已注册");
		}
		if ("1".equals(utype) && !st.takeVerified(mobile)) {
			throw Api.failure(Api.BAD_CODE, "请先验证手机号");
		}
		if (r.has("pract_no")) {
			checkPractNo(st, r.get("pract_no"), null);
		}
		JSONObject m = st.addMember(mobile, pwd, utype);
		for (String k : new String[] { "nickname", "realname", "sex", "identity_card", "pract_no", "pract_bodies",
				"pract_imageid", "identity_card_imageid", "skilled_in" }) {
			if (r.has(k)) {
				Api.put(m, k, r.get(k));
			}
		}
		Api.put(m, "law_types", lawTypes(st, m.optString("skilled_in")));
		if (r.has("pract_bodies_province")) {
			Api.put(m, "province", r.get("pract_bodies_province"));
			Api.put(m, "city", r.get("pract_bodies_city"));
		}
		if ("2".equals(utype)) {
			Api.put(m, "lawyer_authenticate", "1"); // submitted with the register, in review
		}
		return Api.ok(Api.obj("uid", m.optString("uid"), "mobile", mobile, "utype", utype));
	}

	/** mobile, password = check_password, for a mobile that just passed code_verify. */
	private static Object resetPwd(Store st, Request r, String utype) {
		String mobile = r.require("mobile");
		// the signing password (ResetSignPwd) is set for the token's member under the same method
		boolean sign = !r.has("password") && r.has("sign_password");
		String pwd = r.require(sign ? "sign_password" : "password");
		if (r.has("check_password") && !pwd.equals(r.get("check_password"))) {
			throw Api.failure(Api.MISSING, "两次输入的密码不一致");
		}
		if (pwd.length() < 6) {
			throw Api.failure(Api.MISSING, "密码不能少于6位");
		}
		JSONObject m = sign ? st.user(r) : st.memberByMobile(mobile, utype);
		if (m == null) {
			throw Api.failure(Api.NOT_FOUND, "该手机号未注册");
		}
		if (!st.takeVerified(mobile)) {
			throw Api.failure(Api.BAD_CODE, "请先验证手机号");
		}
		if (sign) {
			Api.put(m, "sign_password", pwd);
			return Api.ok();
		}
		Api.put(m, "password", pwd);
		m.remove("token"); // logged out everywhere
		return Api.ok();
	}

	private static Object updateInfo(Store st, Request r) {
		JSONObject m = st.user(r);
		for (String k : EDITABLE) {
			if (r.params.containsKey(k)) {
				Api.put(m, k, r.get(k));
			}
		}
		if (r.has("skilled_in")) {
			Api.put(m, "law_types", lawTypes(st, r.get("skilled_in")));
		}
		return Api.ok(view(st, m, r));
	}

	private static Object findByMobile(Store st, Request r) {
		String mobile = r.require("mobile");
		JSONObject m = r.has("utype") ? st.memberByMobile(mobile, r.get("utype")) : st.find("members", "mobile", mobile);
		if (m == null) {
			throw Api.failure(Api.NOT_FOUND, "该手机号未注册");
		}
		JSONObject o = Api.pick(m, "uid", "utype", "nickname", "realname", "mobile");
		Api.put(o, "avatar", Store.url(r, m.optString("avatar")));
		return Api.ok(Api.put(o, "mb_info", Api.pick(o, "uid", "nickname", "realname", "mobile", "avatar")));
	}

	/** money and integral at the top level (where the screens read them) and under data. */
	private static Object balance(Store st, Request r) {
		JSONObject m = st.user(r);
		String money = Api.money(m.optDouble("money", 0));
		double integral = m.optDouble("integral_sum", 0);
		JSONObject o = Api.ok(Api.obj("money", money, "integral", integral));
		Api.put(o, "money", money);
		return Api.put(o, "integral", integral);
	}

	/** The member's coupons, newest first: cid, title, money, get_time (seconds), expiry_time (days), status. */
	private static List<JSONObject> coupons(Store st, JSONObject m) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : st.where("member_coupons", "uid", m.optString("uid"))) {
			out.add(0, c);
		}
		return out;
	}

	/**
	 * coupon_code names a coupon of the seeded "coupons" table: answered with code "0001" when
	 * taken, "0011" when there is no such coupon, result "defeat" when the member already has it
	 * (the three answers CouponActivity tells apart).
	 */
	private static Object getCoupon(Store st, Request r) {
		JSONObject m = st.user(r);
		JSONObject c = st.find("coupons", "code", r.get("coupon_code").trim());
		if (c == null) {
			throw Api.failure("0011", "不存在该优惠券");
		}
		for (JSONObject mine : st.where("member_coupons", "uid", m.optString("uid"))) {
			if (mine.optString("cid").equals(c.optString("cid"))) {
				return Api.put(Api.fail(Api.EXISTS, "您已领取过该优惠券"), "result", "defeat");
			}
		}
		JSONObject row = st.insert("member_coupons", Api.obj("uid", m.optString("uid"), "cid", c.optString("cid"),
				"title", c.optString("title"), "money", c.optString("money"), "expiry_time", c.optString("expiry_time"),
				"get_time", String.valueOf(Api.nowSeconds()), "status", "0"));
		return Api.put(Api.ok(row), "code", "0001");
	}

	/** type "1": money in (recharges, refunds); type "2": money out (withdrawals, payments). */
	private static Object moneyFlow(Store st, Request r) {
		JSONObject m = st.user(r);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : st.where("money_flow", "uid", m.optString("uid"))) {
			if (!r.has("type") || f.optString("type").equals(r.get("type"))) {
				JSONObject o = Api.pick(f, "id", "type", "title", "balance", "create_time");
				Api.put(o, "money", Api.money(Math.abs(f.optDouble("money", 0))));
				Api.put(o, f.optString("type").equals("1") ? "rechar_type" : "out_type", f.optString("title"));
				out.add(0, o);
			}
		}
		return Api.ok(Api.page(r, out));
	}

	/** data: the member's certificate images [{cer_type, imageid, path}], by type. */
	private static Object certificates(Store st, Request r) {
		JSONObject m = st.user(r);
		List<JSONObject> certs = new ArrayList<JSONObject>(st.where("certificates", "uid", m.optString("uid")));
		java.util.Collections.sort(certs, (a, b) -> a.optInt("cer_type") - b.optInt("cer_type"));
		JSONArray out = new JSONArray();
		for (JSONObject c : certs) {
			out.put(Api.pick(c, "cer_type", "imageid", "path"));
		}
		return Api.ok(out);
	}

	/** Once a day: adds config.signin_points points and records them in "integral_flow". */
	private static Object signIn(Store st, Request r) {
		JSONObject m = st.user(r);
		String today = Api.now().substring(0, 10);
		if (today.equals(m.optString("signin_date"))) {
			throw Api.failure(Api.EXISTS, "今天已经签到过了");
		}
		int points = st.config.optInt("signin_points", 5);
		Api.put(m, "signin_date", today);
		st.addPoints(m, points, "每日签到");
		return Api.ok(Api.obj("integral", points, "integral_sum", m.optDouble("integral_sum", 0)));
	}

	private static List<JSONObject> signatures(Store st, JSONObject m, Request r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : st.where("signatures", "uid", m.optString("uid"))) {
			if (!r.has("type") || g.optString("type").equals(r.get("type"))) {
				JSONObject o = Api.pick(g, "id", "type", "img_id", "is_default");
				out.add(Api.put(o, "img_url", imageUrl(st, r, g.optString("img_id"))));
			}
		}
		return out;
	}

	/** do_type 1 adds the uploaded image img_id, 2 deletes signature id, 3 makes it the default. */
	private static Object signature(Store st, Request r) {
		JSONObject m = st.user(r);
		String uid = m.optString("uid");
		String doType = r.require("do_type");
		if ("1".equals(doType)) {
			String img = r.require("img_id");
			JSONObject f = st.get("files", img);
			if (f == null || !f.optString("uid").equals(uid)) {
				throw Api.failure(Api.NOT_FOUND, "签名图片不存在");
			}
			boolean first = true;
			for (JSONObject other : st.where("signatures", "uid", uid)) {
				first &= !other.optString("type").equals(r.get("type", "1"));
			}
			JSONObject g = st.insert("signatures", Api.obj("uid", uid, "type", r.get("type", "1"), "img_id", img,
					"is_default", first ? "1" : "0", "create_time", Api.now()));
			return Api.ok(Api.put(Api.pick(g, "id", "type", "img_id", "is_default"), "img_url", f.optString("url")));
		}
		JSONObject g = st.require("signatures", r.require("id"));
		if (!g.optString("uid").equals(uid)) {
			throw Api.failure(Api.NOT_FOUND, "签名不存在");
		}
		if ("2".equals(doType)) {
			st.table("signatures").remove(g);
		} else if ("3".equals(doType)) {
			for (JSONObject other : st.where("signatures", "uid", uid)) {
				if (other.optString("type").equals(g.optString("type"))) {
					Api.put(other, "is_default", other == g ? "1" : "0");
				}
			}
		} else {
			throw Api.failure(Api.MISSING, "do_type 有误");
		}
		return Api.ok(Api.obj("id", g.optString("id")));
	}

	private static Object defaultSignature(Store st, Request r) {
		JSONObject m = st.user(r);
		for (JSONObject g : st.where("signatures", "uid", m.optString("uid"))) {
			if (g.optString("is_default").equals("1") && (!r.has("type") || g.optString("type").equals(r.get("type")))) {
				JSONObject f = st.get("files", g.optString("img_id"));
				return Api.ok(Api.obj("id", g.optString("id"), "img_id", g.optString("img_id"),
						"path", f == null ? "" : f.optString("path"), "url", f == null ? "" : f.optString("url")));
			}
		}
		throw Api.failure(Api.NOT_FOUND, "还没有设置默认签名");
	}

	/** The identity state as the screens' codes: 0099 not verified, 0100 in review, 0101 verified. */
	private static String authState(JSONObject m) {
		String s = m.optString("authenticate", "0");
		return "2".equals(s) ? "0101" : "1".equals(s) ? "0100" : "0099";
	}

	/**
	 * type 1 asks the state (answered in code, see authState); type 2 submits realname,
	 * identity_card, sign_password = check_password and the photos' image ids. verify_type 2
	 * (ID card read on the device) verifies at once; verify_type 1 (photos) waits for review.
	 */
	private static Object authenticate(Store st, Request r) {
		JSONObject m = st.user(r);
		if (!"2".equals(r.get("type"))) {
			String code = authState(m);
			String reason = code.equals("0101") ? "已认证" : code.equals("0100") ? "审核中" : "未认证";
			return Api.put(Api.put(Api.ok(Api.obj("status", m.optString("authenticate", "0"))), "code", code), "reason", reason);
		}
		if (authState(m).equals("0101")) {
			throw Api.failure("0101", "已通过身份认证");
		}
		String name = r.require("realname");
		String card = r.require("identity_card");
		if (!validIdCard(card)) {
			throw Api.failure(Api.MISSING, "身份证号码有误");
		}
		String pwd = r.require("sign_password");
		if (!pwd.equals(r.get("check_password"))) {
			throw Api.failure(Api.MISSING, "两次输入的签名密码不一致");
		}
		String[] images = "2".equals(r.get("verify_type")) ? new String[] { "preson_card_imageid", "identity_cardz_imageid" }
				: new String[] { "preson_card_imageid", "identity_cardz_imageid", "identity_cardf_imageid" };
		for (String k : images) {
			JSONObject f = st.get("files", r.require(k));
			if (f == null || !f.optString("uid").equals(m.optString("uid"))) {
				throw Api.failure(Api.NOT_FOUND, "认证照片不存在，请重新上传");
			}
			Api.put(m, k, r.get(k));
		}
		Api.put(m, "realname", name);
		Api.put(m, "identity_card", card);
		Api.put(m, "sign_password", pwd);
		Api.put(m, "authenticate", "2".equals(r.get("verify_type")) ? "2" : "1");
		return Api.ok(Api.obj("status", m.optString("authenticate"), "code", authState(m)));
	}

	/** 18 characters, the last a check digit (ISO 7064 MOD 11-2, X for 10). */
	static boolean validIdCard(String id) {
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** A lawyer's qualification: realname, identity_card, pract_no, pract_bodies and two image ids, then reviewed. */
	private static Object lawyerAuthenticate(Store st, Request r) {
		JSONObject m = st.user(r);
		if (!"2".equals(m.optString("utype"))) {
			throw Api.failure(Api.NOT_FOUND, "只有律师可以提交执业认证");
		}
		String practNo = r.require("pract_no");
		checkPractNo(st, practNo, m);
		if (!validIdCard(r.require("identity_card"))) {
			throw Api.failure(Api.MISSING, "身份证号码有误");
		}
		for (String k : new String[] { "pract_imageid", "identity_card_imageid" }) {
			if (st.get("files", r.require(k)) == null) {
				throw Api.failure(Api.NOT_FOUND, "认证照片不存在，请重新上传");
			}
		}
		for (String k : new String[] { "realname", "identity_card", "pract_no", "pract_bodies", "pract_imageid", "identity_card_imageid" }) {
			Api.put(m, k, r.require(k));
		}
		Api.put(m, "lawyer_authenticate", "1");
		return Api.ok(lawyerAuthStatus(m).optJSONObject("data"));
	}

	private static JSONObject lawyerAuthStatus(JSONObject m) {
		String s = m.has("lawyer_authenticate") ? m.optString("lawyer_authenticate") : m.optString("authenticate", "0");
		String desc = "2".equals(s) ? "已认证" : "1".equals(s) ? "审核中" : "3".equals(s) ? "审核未通过" : "未认证";
		JSONObject o = Api.ok(Api.obj("status", s, "status_desc", desc));
		Api.put(o, "status", s);
		return Api.put(o, "status_desc", desc);
	}

	/** A practice certificate number: 17 digits, not held by another lawyer. */
	private static void checkPractNo(Store st, String practNo, JSONObject self) {
		if (!practNo.matches("\\d{17}")) {
			throw Api.failure(Api.MISSING, "执业证号应为17位数字");
		}
		for (JSONObject other : st.where("members", "pract_no", practNo)) {
			if (other != self && "2".equals(other.optString("utype"))) {
				throw Api.failure(Api.EXISTS, "该执业证号已被使用");
			}
		}
	}

	private static Object lawyerCheck(Store st, Request r) {
		String practNo = r.require("pract_no");
		checkPractNo(st, practNo, st.userOrNull(r));
		return Api.ok(Api.obj("pract_no", practNo));
	}

	/**
	 * The lawyer's "income" rows (uid, kind order / reward / award / inquiry, money, settled,
	 * addtime in seconds) summed for type "" all, "1" today, "2" this week, "3" month of this year.
	 */
	private static Object myIncome(Store st, Request r) {
		JSONObject m = st.user(r);
		String uid = m.optString("uid");
		long since = -1;
		long until = Long.MAX_VALUE;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		String type = r.get("type");
		if ("1".equals(type)) {
			since = c.getTimeInMillis() / 1000;
		} else if ("2".equals(type)) {
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			since = c.getTimeInMillis() / 1000;
		} else if ("3".equals(type)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, r.getInt("month", c.get(Calendar.MONTH) + 1) - 1);
			since = c.getTimeInMillis() / 1000;
			c.add(Calendar.MONTH, 1);
			until = c.getTimeInMillis() / 1000;
		}
		double total = 0;
		double settled = 0;
		JSONObject kinds = Api.obj("order", 0.0, "reward", 0.0, "award", 0.0, "inquiry", 0.0);
		for (JSONObject i : st.where("income", "uid", uid)) {
			long t = i.optLong("addtime");
			if (t < since || t >= until) {
				continue;
			}
			double v = i.optDouble("money", 0);
			total += v;
			settled += "1".equals(i.optString("settled")) ? v : 0;
			Api.put(kinds, i.optString("kind"), kinds.optDouble(i.optString("kind"), 0) + v);
		}
		return Api.ok(Api.obj("total_money", Api.money(total), "settled_money", Api.money(settled),
				"not_settled", Api.money(total - settled), "order_income", Api.money(kinds.optDouble("order")),
				"reward_income", Api.money(kinds.optDouble("reward")), "award_income", Api.money(kinds.optDouble("award")),
				"inquiry_income", Api.money(kinds.optDouble("inquiry"))));
	}

	/** Sum of the member's income rows, only unsettled ones when settled is "0" (null = all). */
	static double income(Store st, String uid, String settled, long since) {
		double sum = 0;
		for (JSONObject i : st.where("income", "uid", uid)) {
			if ((settled == null || settled.equals(i.optString("settled", "0"))) && i.optLong("addtime") >= since) {
				sum += i.optDouble("money", 0);
			}
		}
		return sum;
	}
}
