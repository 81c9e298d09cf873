package com.dalralio.lawyerapp.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Article module (service guides). Rows of "articles",
 * filtered by type when the request names one, searched by keyword, newest first.
 */
final class ArticleApi {

	private ArticleApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Article.article_list", r -> {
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
}
