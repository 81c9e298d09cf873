package com.dalralio.lawyerapp.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Accident module. The quick-reply phrases
 * ("quick_replies"); the accident chat ("accident_messages"), where members near one another
 * (within RADIUS_KM of the position sent) see each other's messages, paged by "dateline" (a
 * millisecond stamp, strictly increasing); and the traffic FM categories of a city
 * ("fm_categories": city_id, title, desc, image, channels = ids in "fm_channels").
 */
final class AccidentApi {

	static final double RADIUS_KM = 50;
	private static long lastDateline;

	private AccidentApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Accident.accident_chat_shortcut", r -> Api.ok(Api.page(r, st.table("quick_replies"))));
		s.on("Accident.accident_chat", r -> chat(st, r));
		s.on("Accident.accident_message_send", r -> send(st, r));
		s.on("Accident.accident_fm", r -> {
			String city = r.require("city_id");
			if ("1".equals(r.get("type"))) {
				// the city's live channels, in the radio API's shape
				JSONArray data = new JSONArray();
				for (JSONObject c : FmApi.channels(st, city)) {
					data.put(FmApi.radioChannel(c));
				}
				return Api.ok(data);
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.where("fm_categories", "city_id", city)) {
				JSONArray ids = c.optJSONArray("channels");
				String first = ids == null || ids.length() == 0 ? "" : ids.optString(0);
				out.add(Api.obj("id", c.optString("id"), "title", c.optString("title"), "desc", c.optString("desc"),
						"image", c.optString("image"), "url", first.isEmpty() ? "" : FmApi.streamUrl(r, first)));
			}
			return Api.ok(Api.page(r, out));
		});
		s.on("Accident.accident_son_fm", r -> {
			JSONArray ids = st.require("fm_categories", r.require("id")).optJSONArray("channels");
			JSONArray list = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject c = st.get("fm_channels", ids.optString(i));
				if (c != null) {
					list.put(Api.obj("id", c.optString("id"), "title", c.optString("title"), "desc", c.optString("description"),
							"image", c.optString("thumb"), "url", FmApi.streamUrl(r, c.optString("id"))));
				}
			}
			return Api.ok(Api.obj("list", list, "count", list.length()));
		});
	}

	/** content (type 1 text, type 2 an image URL), with the sender's position and address. */
	private static Object send(Store st, Request r) {
		JSONObject u = st.user(r);
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			throw Api.failure(Api.MISSING, "请输入发送内容");
		}
		String type = "2".equals(r.get("type")) ? "2" : "1";
		lastDateline = Math.max(lastDateline + 1, System.currentTimeMillis());
		JSONObject m = st.insert("accident_messages", Api.obj("uid", u.optString("uid"),
				"username", u.optString("nickname", u.optString("mobile")), "avatar", Store.url(r, u.optString("avatar")),
				"content", content, "type", type, "image_url", "2".equals(type) ? content : "",
				"latitude", r.getDouble("latitude", 0), "longitude", r.getDouble("longitude", 0), "address", r.get("address"),
				"dateline", String.valueOf(lastDateline), "create_time", Api.now()));
		return Api.ok(Api.obj("id", m.optString("id"), "dateline", m.optString("dateline")));
	}

	/**
	 * Messages near the position sent, newest first, at most "limit": older than before_time, or
	 * the first ones newer than after_time, or else the newest.
	 */
	private static Object chat(Store st, Request r) {
		double lat = r.getDouble("latitude", 0);
		double lng = r.getDouble("longitude", 0);
		long before = parse(r.get("before_time"));
		long after = parse(r.get("after_time"));
		int limit = r.getInt("limit", 10);
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject m : st.table("accident_messages")) {
			long t = parse(m.optString("dateline"));
			if ((before > 0 && t >= before) || (after > 0 && t <= after) || !near(lat, lng, m)) {
				continue;
			}
			near.add(m);
		}
		// table order is oldest first: after_time keeps the oldest ones past the bound, else the newest
		List<JSONObject> page = after > 0 ? near.subList(0, Math.min(limit, near.size()))
				: near.subList(Math.max(0, near.size() - limit), near.size());
		JSONArray list = new JSONArray();
		for (int i = page.size() - 1; i >= 0; i--) {
			list.put(page.get(i));
		}
		return Api.ok(Api.obj("list", list, "count", list.length()));
	}

	private static long parse(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Within RADIUS_KM (great-circle); a side without a position sees and is seen by all. */
	private static boolean near(double lat, double lng, JSONObject m) {
		double mlat = m.optDouble("latitude", 0);
		double mlng = m.optDouble("longitude", 0);
		if ((lat == 0 && lng == 0) || (mlat == 0 && mlng == 0)) {
			return true;
		}
		double dLat = Math.toRadians(mlat - lat);
		double dLng = Math.toRadians(mlng - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(mlat))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) <= RADIUS_KM;
	}
}
