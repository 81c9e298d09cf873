package com.dalralio.lawyerapp.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Article module (service guides). Rows of "articles",
 * filtered by type when the request names one, searched by keyword, newest first. The app also
 * sends this method for the lawyers who quoted on one of the user's entrustments (order_id, from
 * the first service template screen): then the list is that order's quotes.
 */
final class ArticleApi {

	private ArticleApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Article.article_list", r -> {
			if (r.has("order_id")) {
				return Api.ok(Api.page(r, quotes(st, r)));
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			String kw = r.get("keyword");
			for (JSONObject a : st.table("articles")) {
				if ((!r.has("type") || a.optString("type").equals(r.get("type")))
						&& (kw.isEmpty() || a.optString("title").contains(kw))) {
					out.add(0, a);
				}
			}
			return Api.ok(Api.page(r, out));
		});
	}

	/** The quotes ("grabs") on the token user's order: id of the quote, lawyer uid, money, and the lawyer's profile and ratings. */
	private static List<JSONObject> quotes(Store st, Request r) {
		JSONObject o = st.require("orders", r.get("order_id"));
		if (!o.optString("uid").equals(st.user(r).optString("uid"))) {
			throw Api.failure(Api.NOT_FOUND, "订单不存在");
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : st.where("grabs", "order_id", o.optString("id"))) {
			JSONObject m = st.member(g.optString("uid"));
			if (m == null || g.optString("money").isEmpty()) {
				continue;
			}
			JSONObject row = OrderApi.stats(st, m.optString("uid"));
			for (String k : new String[] { "id", "order_id", "uid", "money", "plan" }) {
				Api.put(row, k, g.optString(k));
			}
			for (String k : new String[] { "lawyer_level", "pract_bodies" }) {
				Api.put(row, k, m.optString(k));
			}
			Api.put(row, "name", m.optString("realname"));
			Api.put(row, "avatar", Store.url(r, m.optString("avatar")));
			out.add(row);
		}
		return out;
	}
}
