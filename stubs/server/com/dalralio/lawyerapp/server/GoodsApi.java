package com.dalralio.lawyerapp.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Goods module, the points shop. "goods_categories" and
 * "goods" (price in points, number = stock, spec = the choices, images, content) are seeded;
 * "goods_cart", "goods_orders" (one row per goods line, status 1 waiting for delivery, 2
 * delivered, 3 received) and "addresses" (one delivery address per member) fill up. An order is
 * paid from the member's points (Store.addPoints) and refused when they do not cover it. The
 * goods' picture-and-text and spec pages are served under /goods/.
 */
final class GoodsApi {

	private GoodsApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Goods.goods_category_list", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.table("goods_categories")) {
				if (!r.has("gtype") || c.optString("gtype").equals(r.get("gtype"))) {
					JSONObject o = Api.pick(c, "id", "title", "image");
					out.add(Api.put(o, "gcid", c.optString("id")));
				}
			}
			return Api.ok(Api.page(r, out));
		});
		s.on("Goods.goods_recommend_list", r -> Api.ok(Api.page(r, goods(st, r, true))));
		s.on("Goods.goods_list", r -> Api.ok(Api.page(r, goods(st, r, false))));
		s.on("Goods.goods_details", r -> details(st, r));
		s.on("Goods.goods_add_cart", r -> addCart(st, r));
		s.on("Goods.goods_order_ok_for_goods", r -> preview(st, r));
		s.on("Goods.goods_order_add", r -> orderAdd(st, r));
		s.on("Goods.goods_order_list", r -> orderList(st, r));
		s.on("Goods.goods_order_del", r -> {
			JSONObject u = st.user(r);
			int n = 0;
			for (String id : r.require("id").split(",")) {
				JSONObject o = st.get("goods_orders", id.trim());
				if (o != null && o.optString("uid").equals(u.optString("uid"))) {
					st.table("goods_orders").remove(o);
					n++;
				}
			}
			if (n == 0) {
				throw Api.failure(Api.NOT_FOUND, "订单不存在");
			}
			return Api.ok(Api.obj("count", n));
		});
		s.on("Goods.goods_order_finish", r -> {
			JSONObject o = myOrder(st, r);
			if (!"1".equals(o.optString("status")) && !"2".equals(o.optString("status"))) {
				throw Api.failure(Api.NOT_FOUND, "订单已完成");
			}
			Api.put(o, "status", "3");
			Api.put(o, "finishtime", Api.now());
			return Api.ok(Api.obj("id", o.optString("id"), "status", "3"));
		});
		s.on("Goods.goods_address_update", r -> addressUpdate(st, r));
		s.onGet("/goods/", r -> page(st, r));
	}

	/** Goods of the gtype, category (gcid) and keyword sent; recommended ones only when asked. */
	private static List<JSONObject> goods(Store st, Request r, boolean recommended) {
		String kw = r.get("keyword", r.get("title"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : st.table("goods")) {
			if ((!r.has("gtype") || g.optString("gtype").equals(r.get("gtype")))
					&& (!r.has("gcid") || g.optString("gcid").equals(r.get("gcid")))
					&& (!recommended || "1".equals(g.optString("recommend")))
					&& g.optString("title").contains(kw)) {
				out.add(Api.pick(g, "id", "gcid", "gtype", "title", "price", "image", "number"));
			}
		}
		return out;
	}

	private static Object details(Store st, Request r) {
		JSONObject g = st.require("goods", r.require("goods_id"));
		JSONObject o = Api.pick(g, "id", "gcid", "gtype", "title", "price", "number", "image", "spec");
		JSONArray imgs = new JSONArray();
		JSONArray paths = g.optJSONArray("images");
		for (int i = 0; paths != null && i < paths.length(); i++) {
			imgs.put(Api.obj("path", Store.url(r, paths.optString(i))));
		}
		Api.put(o, "img_url", imgs);
		Api.put(o, "imgtext_url", r.base + "/goods/" + g.optString("id") + "/imgtext");
		return Api.ok(Api.put(o, "spec_url", r.base + "/goods/" + g.optString("id") + "/spec"));
	}

	/** The goods, checking the spec chosen is one of its choices and the stock covers number. */
	private static JSONObject checked(Store st, String goodsId, int number, String spec) {
		JSONObject g = st.get("goods", goodsId);
		if (g == null) {
			throw Api.failure(Api.NOT_FOUND, "商品不存在");
		}
		if (number <= 0) {
			throw Api.failure(Api.MISSING, "商品数量不能为0");
		}
		JSONArray specs = g.optJSONArray("spec");
		boolean known = spec.isEmpty() || specs == null;
		for (int i = 0; !known && i < specs.length(); i++) {
			known = spec.equals(specs.optString(i));
		}
		if (!known) {
			throw Api.failure(Api.NOT_FOUND, "没有该规格");
		}
		if (number > g.optInt("number")) {
			throw Api.failure(Api.MISSING, "库存不足");
		}
		return g;
	}

	private static Object addCart(Store st, Request r) {
		JSONObject u = st.user(r);
		String spec = r.get("spec_str");
		int number = r.getInt("number", 1);
		JSONObject g = checked(st, r.require("goods_id"), number, spec);
		for (JSONObject c : st.where("goods_cart", "uid", u.optString("uid"))) {
			if (c.optString("goods_id").equals(g.optString("id")) && c.optString("spec_str").equals(spec)) {
				checked(st, g.optString("id"), c.optInt("number") + number, spec);
				Api.put(c, "number", c.optInt("number") + number);
				return Api.ok(Api.obj("cart_id", c.optString("id"), "number", c.optInt("number")));
			}
		}
		JSONObject c = st.insert("goods_cart", Api.obj("uid", u.optString("uid"), "goods_id", g.optString("id"),
				"number", number, "spec_str", spec, "creat_time", Api.now()));
		return Api.ok(Api.obj("cart_id", c.optString("id"), "number", number));
	}

	/** One goods line: goods_id, title, image, price, titleStr, number, spec_str. */
	private static JSONObject line(JSONObject g, int number, String spec) {
		JSONObject o = Api.pick(g, "title", "image", "price", "gtype");
		Api.put(o, "goods_id", g.optString("id"));
		Api.put(o, "titleStr", g.optString("title") + (spec.isEmpty() ? "" : " " + spec));
		Api.put(o, "number", number);
		return Api.put(o, "spec_str", spec);
	}

	/** The lines of an order: cart_ids (the member's cart rows) or goods_ids/numbers/spec_strs (a single goods_id/number/spec_str too). */
	private static List<JSONObject> lines(Store st, Request r, JSONObject u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (r.has("cart_ids")) {
			for (String id : r.get("cart_ids").split(",")) {
				JSONObject c = st.get("goods_cart", id.trim());
				if (c == null || !c.optString("uid").equals(u.optString("uid"))) {
					throw Api.failure(Api.NOT_FOUND, "购物车中没有该商品");
				}
				int n = c.optInt("number");
				out.add(Api.put(line(checked(st, c.optString("goods_id"), n, c.optString("spec_str")), n,
						c.optString("spec_str")), "cart_id", c.optString("id")));
			}
			return out;
		}
		String[] ids = r.get("goods_ids", r.get("goods_id")).split(",");
		String[] nums = r.get("numbers", r.get("number")).split(",");
		String[] specs = r.has("spec_strs") ? r.get("spec_strs").split("\\|", -1) : new String[] { r.get("spec_str") };
		if (ids[0].isEmpty() || nums.length != ids.length) {
			throw Api.failure(Api.MISSING, "商品信息有误");
		}
		for (int i = 0; i < ids.length; i++) {
			int n;
			try {
				n = Integer.parseInt(nums[i].trim());
			} catch (NumberFormatException e) {
				n = 0;
			}
			String spec = i < specs.length ? specs[i] : "";
			out.add(line(checked(st, ids[i].trim(), n, spec), n, spec));
		}
		return out;
	}

	private static int points(List<JSONObject> lines) {
		double sum = 0;
		for (JSONObject l : lines) {
			sum += l.optDouble("price") * l.optInt("number");
		}
		return (int) Math.ceil(sum);
	}

	private static String join(List<JSONObject> lines, String key, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			sb.append(i == 0 ? "" : sep).append(lines.get(i).optString(key));
		}
		return sb.toString();
	}

	/** The order before it is placed: amount, number and the goods_ids/numbers/spec_strs to send back; data.goodsList and data.addressInfo. */
	private static Object preview(Store st, Request r) {
		JSONObject u = st.user(r);
		List<JSONObject> lines = lines(st, r, u);
		int number = 0;
		for (JSONObject l : lines) {
			number += l.optInt("number");
		}
		JSONObject address = st.find("addresses", "uid", u.optString("uid"));
		JSONObject o = Api.ok(Api.obj("goodsList", new JSONArray(lines), "addressInfo", address == null ? "" : address,
				"integral", u.optDouble("integral_sum", 0)));
		Api.put(o, "amount", points(lines));
		Api.put(o, "number", number);
		Api.put(o, "goods_ids", join(lines, "goods_id", ","));
		Api.put(o, "numbers", join(lines, "number", ","));
		return Api.put(o, "spec_strs", join(lines, "spec_str", "|"));
	}

	/** Pays the lines from the member's points, takes them from stock and stores one order row per line. */
	private static Object orderAdd(Store st, Request r) {
		JSONObject u = st.user(r);
		List<JSONObject> lines = lines(st, r, u);
		JSONObject address = st.get("addresses", r.require("aid"));
		if (address == null || !address.optString("uid").equals(u.optString("uid"))) {
			throw Api.failure(Api.NOT_FOUND, "请先填写收货地址");
		}
		int cost = points(lines);
		if (u.optDouble("integral_sum", 0) < cost) {
			throw Api.failure(Api.NO_MONEY, "积分不足，需要 " + cost + " 积分");
		}
		String orderNo = "G" + System.currentTimeMillis() + u.optString("uid");
		st.addPoints(u, -cost, "兑换商品 " + join(lines, "title", "、"));
		JSONArray ids = new JSONArray();
		for (JSONObject l : lines) {
			JSONObject g = st.get("goods", l.optString("goods_id"));
			Api.put(g, "number", g.optInt("number") - l.optInt("number"));
			if (l.has("cart_id")) {
				st.table("goods_cart").remove(st.get("goods_cart", l.optString("cart_id")));
				l.remove("cart_id");
			}
			JSONObject o = st.insert("goods_orders", l);
			Api.put(o, "uid", u.optString("uid"));
			Api.put(o, "order_no", orderNo);
			Api.put(o, "status", "1");
			Api.put(o, "order_name", address.optString("name"));
			Api.put(o, "order_tel", address.optString("tel"));
			Api.put(o, "order_address", address.optString("street"));
			Api.put(o, "remark", r.get("remark"));
			Api.put(o, "createtime", Api.now());
			ids.put(o.optString("id"));
		}
		JSONObject o = Api.ok(Api.obj("order_no", orderNo, "ids", ids, "amount", cost));
		return Api.put(o, "surplus_amount", u.optDouble("integral_sum", 0));
	}

	/** type 2: orders not yet received (status 1, 2); type 3: received; newest first. */
	private static Object orderList(Store st, Request r) {
		JSONObject u = st.user(r);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : st.where("goods_orders", "uid", u.optString("uid"))) {
			String status = o.optString("status");
			if ((!r.has("gtype") || o.optString("gtype").equals(r.get("gtype")))
					&& (!"2".equals(r.get("type")) || "1".equals(status) || "2".equals(status))
					&& (!"3".equals(r.get("type")) || "3".equals(status))) {
				out.add(0, o);
			}
		}
		return Api.ok(Api.page(r, out));
	}

	private static JSONObject myOrder(Store st, Request r) {
		JSONObject u = st.user(r);
		JSONObject o = st.get("goods_orders", r.require("id"));
		if (o == null || !o.optString("uid").equals(u.optString("uid"))) {
			throw Api.failure(Api.NOT_FOUND, "订单不存在");
		}
		return o;
	}

	/** Sets the fields sent (street, name, tel) on the member's delivery address; addressid at the top level. */
	private static Object addressUpdate(Store st, Request r) {
		JSONObject u = st.user(r);
		JSONObject a = st.find("addresses", "uid", u.optString("uid"));
		if (a == null) {
			a = st.insert("addresses", Api.obj("uid", u.optString("uid"), "street", "", "name", "", "tel", ""));
		}
		for (String k : Arrays.asList("street", "name", "tel")) {
			if (r.has(k)) {
				Api.put(a, k, r.get(k).trim());
			}
		}
		JSONObject o = Api.ok(a);
		return Api.put(o, "addressid", a.optString("id"));
	}

	/** GET /goods/<id>/imgtext or /goods/<id>/spec: the pages the goods detail tabs show. */
	private static StubServer.Response page(Store st, Request r) {
		String[] parts = r.path.split("/");
		if (parts.length != 4) {
			return null;
		}
		JSONObject g = st.get("goods", parts[2]);
		if (g == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
				.append(esc(g.optString("title"))).append("</h3>");
		if ("imgtext".equals(parts[3])) {
			JSONArray imgs = g.optJSONArray("images");
			for (int i = 0; imgs != null && i < imgs.length(); i++) {
				html.append("<img src=\"").append(esc(Store.url(r, imgs.optString(i)))).append("\" width=\"100%\"/>");
			}
			html.append("<p>").append(esc(g.optString("content"))).append("</p>");
		} else if ("spec".equals(parts[3])) {
			JSONArray specs = g.optJSONArray("spec");
			html.append("<ul>");
			for (int i = 0; specs != null && i < specs.length(); i++) {
				html.append("<li>").append(esc(specs.optString(i))).append("</li>");
			}
			html.append("</ul><p>库存 ").append(g.optInt("number")).append("</p>");
		} else {
			return null;
		}
		return new StubServer.Response(200, "text/html; charset=utf-8",
				html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
