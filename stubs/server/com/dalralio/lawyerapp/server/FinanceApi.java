package com.dalralio.lawyerapp.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Finance module (withdraw, recharge, points records) and
 * Cards.user_cards_add. Money moves only through Store.moveMoney (balance and "money_flow") and
 * the lawyer's "income" rows; a recharge needs a payment gateway, which can't be had, so it is
 * recorded unpaid and never credits the balance.
 */
final class FinanceApi {

	private FinanceApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Finance.finance_withdraw", r -> withdraw(st, r));
		s.on("Finance.finance_recharge", r -> recharge(st, r));
		s.on("Finance.finance_detaillist", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject p : st.where("integral_flow", "uid", st.user(r).optString("uid"))) {
				out.add(0, Api.pick(p, "id", "amount", "remark", "lastupdate"));
			}
			return Api.ok(Api.page(r, out));
		});
		s.on("Cards.user_cards_add", r -> cardsAdd(st, r));
	}

	/**
	 * money to the member's bank card: type "2" from the lawyer's unsettled income (which becomes
	 * settled), otherwise from the balance. Recorded in "withdrawals" and "money_flow".
	 */
	private static Object withdraw(Store st, Request r) throws Exception {
		JSONObject m = st.user(r);
		String uid = m.optString("uid");
		double money = r.getDouble("money", 0);
		if (!(money > 0)) {
			throw Api.failure(Api.MISSING, "提现金额有误");
		}
		JSONObject card = st.find("bank_cards", "uid", uid);
		if (card == null) {
			throw Api.failure(Api.NOT_FOUND, "请先绑定银行卡");
		}
		JSONObject flow;
		if ("2".equals(r.get("type"))) {
			if (money > MemberApi.income(st, uid, "0", -1) + 0.000001) {
				throw Api.failure(Api.NO_MONEY, "可提现收入不足");
			}
			settle(st, uid, money);
			flow = st.insert("money_flow", Api.obj("uid", uid, "type", "2", "money", Api.money(-money),
					"title", "收入提现", "balance", m.optString("money"), "create_time", Api.now(), "addtime", Api.nowSeconds()));
		} else {
			flow = st.moveMoney(m, -money, "余额提现");
		}
		JSONObject w = st.insert("withdrawals", Api.obj("uid", uid, "money", Api.money(money), "card_id", card.optString("id"),
				"flow_id", flow.optString("id"), "status", "0", "create_time", Api.now()));
		return Api.ok(Api.obj("id", w.optString("id"), "money", w.optString("money"), "balance", m.optString("money")));
	}

	/** Marks the oldest unsettled income rows settled up to money, splitting the last one. */
	private static void settle(Store st, String uid, double money) throws Exception {
		double left = money;
		for (JSONObject i : new ArrayList<JSONObject>(st.where("income", "uid", uid))) {
			if (left <= 0.000001 || !"0".equals(i.optString("settled", "0"))) {
				continue;
			}
			double v = i.optDouble("money", 0);
			if (v > left + 0.000001) {
				JSONObject rest = new JSONObject(i.toString());
				rest.remove("id");
				Api.put(rest, "money", Api.money(v - left));
				st.insert("income", rest);
				Api.put(i, "money", Api.money(left));
				v = left;
			}
			Api.put(i, "settled", "1");
			left -= v;
		}
	}

	/**
	 * A recharge order (pay_type 1 Alipay, 2 WeChat, 4 bank) of money, kept unpaid: the gateway
	 * that would take the payment can't be had, so no payment link is given.
	 */
	private static Object recharge(Store st, Request r) {
		JSONObject m = st.user(r);
		double money = r.getDouble("money", 0);
		if (!(money > 0)) {
			throw Api.failure(Api.MISSING, "充值金额有误");
		}
		JSONObject row = st.insert("recharges", Api.obj("uid", m.optString("uid"), "money", Api.money(money),
				"pay_type", r.get("pay_type"), "status", "0", "create_time", Api.now()));
		Api.put(row, "order_no", "CZ" + Api.nowSeconds() + row.optString("id"));
		JSONObject answer = Api.ok(Api.pick(row, "order_no", "money", "pay_type", "status"));
		Api.put(answer, "order_no", row.optString("order_no"));
		if ("1".equals(r.get("pay_type"))) {
			// as Order.order_pay: the app posts postinfo to signlink for the order string it hands to Alipay's PayTask
			Api.put(answer, "signlink", r.base + "/alipay/sign");
			Api.put(answer, "postinfo", Api.obj("out_trade_no", row.optString("order_no"), "total_fee", Api.money(money), "subject", "余额充值"));
		} else if ("4".equals(r.get("pay_type"))) {
			Api.put(answer, "pay_url", java.net.URLEncoder.encode(r.base + "/yipiaolian/pay?order_no=" + row.optString("order_no"),
					java.nio.charset.StandardCharsets.UTF_8));
		}
		return Api.put(answer, "status", "0");
	}

	/** type 1 adds a card, type 2 changes card bank_id; card_number 12 to 19 digits. */
	private static Object cardsAdd(Store st, Request r) {
		JSONObject m = st.user(r);
		String number = r.require("card_number").replace(" ", "");
		if (!number.matches("\\d{12,19}")) {
			throw Api.failure(Api.MISSING, "银行卡号有误");
		}
		JSONObject card;
		if ("2".equals(r.get("type"))) {
			card = st.require("bank_cards", r.require("bank_id"));
			if (!card.optString("uid").equals(m.optString("uid"))) {
				throw Api.failure(Api.NOT_FOUND, "银行卡不存在");
			}
		} else {
			card = st.insert("bank_cards", Api.obj("uid", m.optString("uid"), "create_time", Api.now()));
		}
		for (String k : new String[] { "cardholder", "bank_name", "branch_name", "branch_address" }) {
			Api.put(card, k, r.require(k));
		}
		Api.put(card, "card_number", number);
		return Api.ok(card);
	}
}
