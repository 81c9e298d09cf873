package com.dalralio.lawyerapp.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Message module. "notices" (seeded) go to every member;
 * "messages" rows go to one member (uid, utype) and are of kind "2" (news, shown with the
 * notices) or "3" (service messages about an order: pid = the order's id). Whether a member has
 * read one is kept in "reads" (uid, kind, mid); kind "1" is a notice.
 */
final class MessageApi {

	private MessageApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Message.notice_list", r -> Api.ok(Api.page(r, notices(st, r))));
		s.on("Message.notice_message_list", r -> Api.ok(Api.page(r, centerInfo(st, st.user(r), r))));
		s.on("Message.message_list", r -> Api.ok(Api.page(r, serviceMessages(st, st.user(r), r))));
		s.on("Message.message_unlooknum", r -> unlookNum(st, r));
		s.on("Message.message_update", r -> update(st, r));
		s.onGet("/notice/", r -> page(st, r, "notices"));
		s.onGet("/message/", r -> page(st, r, "messages"));
	}

	/** The notices, newest first, each url (a page of this server, "notice/<id>") made full. */
	private static List<JSONObject> notices(Store st, Request r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : newestFirst(st.table("notices"))) {
			JSONObject o = Api.pick(n, "id", "title", "intro", "url", "creat_time");
			out.add(Api.put(o, "url", Store.url(r, n.optString("url"))));
		}
		return out;
	}

	/** GET /notice/<id> or /message/<id>: the notice or news message as a page. */
	private static StubServer.Response page(Store st, Request r, String table) {
		JSONObject n = st.get(table, r.path.substring(r.path.lastIndexOf('/') + 1));
		if (n == null) {
			return null;
		}
		String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + GoodsApi.esc(n.optString("title")) + "</h3><p>"
				+ GoodsApi.esc(n.optString("creat_time")) + "</p><p>" + GoodsApi.esc(n.optString("intro")) + "</p></body></html>";
		return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Adds a message for one member, with its page "message/<id>": kind "2" news, "3" about the order pid. */
	static JSONObject add(Store st, String uid, String utype, String kind, String title, String intro, String pid) {
		JSONObject m = st.insert("messages", Api.obj("uid", uid, "utype", utype, "kind", kind, "title", title,
				"intro", intro, "pid", pid, "creat_time", Api.now()));
		return Api.put(m, "url", "message/" + m.optString("id"));
	}

	private static String utype(JSONObject user, Request r) {
		return r.get("utype", r.get("type", user.optString("utype")));
	}

	private static boolean isRead(Store st, String uid, String kind, String id) {
		for (JSONObject x : st.where("reads", "uid", uid)) {
			if (x.optString("kind").equals(kind) && x.optString("mid").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		java.util.Collections.reverse(out);
		return out;
	}

	private static List<JSONObject> mine(Store st, JSONObject user, String utype, String kind) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : st.where("messages", "uid", user.optString("uid"))) {
			if (m.optString("kind").equals(kind) && m.optString("utype", utype).equals(utype)) {
				out.add(m);
			}
		}
		return newestFirst(out);
	}

	/** The member's news then the notices, each with is_read (and look_state) for this member. */
	private static List<JSONObject> centerInfo(Store st, JSONObject user, Request r) {
		String uid = user.optString("uid");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : mine(st, user, utype(user, r), "2")) {
			JSONObject o = Api.put(Api.pick(m, "id", "title", "intro", "creat_time"), "url", Store.url(r, m.optString("url")));
			out.add(withRead(o, isRead(st, uid, "2", m.optString("id"))));
		}
		for (JSONObject o : notices(st, r)) {
			String id = o.optString("id");
			Api.put(o, "id", "n" + id);
			out.add(withRead(o, isRead(st, uid, "1", id)));
		}
		return out;
	}

	private static JSONObject withRead(JSONObject o, boolean read) {
		Api.put(o, "is_read", read ? "1" : "0");
		return Api.put(o, "look_state", read ? "1" : "0");
	}

	/** Service messages, each with its order's current state under order_info. */
	private static List<JSONObject> serviceMessages(Store st, JSONObject user, Request r) {
		String uid = user.optString("uid");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : mine(st, user, utype(user, r), "3")) {
			JSONObject o = withRead(Api.pick(m, "id", "pid", "title", "intro", "creat_time"), isRead(st, uid, "3", m.optString("id")));
			JSONObject order = m.optString("pid").isEmpty() ? null : st.get("orders", m.optString("pid"));
			if (order != null) {
				Api.put(o, "type_id", m.optString("type_id", "1"));
				Api.put(o, "order_info", Api.pick(order, "id", "status", "advice_type", "amount", "real_amount", "order_no"));
				JSONObject other = st.member(order.optString(uid.equals(order.optString("uid")) ? "lawyer_uid" : "uid"));
				Api.put(o, "member_avatar", other == null ? "" : Store.url(r, other.optString("avatar")));
			}
			out.add(o);
		}
		return out;
	}

	/** data: num (all unread), notice_num (news and notices), message_num (service messages). */
	private static Object unlookNum(Store st, Request r) {
		JSONObject user = st.user(r);
		int notices = 0;
		for (JSONObject o : centerInfo(st, user, r)) {
			notices += o.optString("is_read").equals("1") ? 0 : 1;
		}
		int messages = 0;
		for (JSONObject o : serviceMessages(st, user, r)) {
			messages += o.optString("is_read").equals("1") ? 0 : 1;
		}
		return Api.ok(Api.obj("num", notices + messages, "notice_num", notices, "message_num", messages));
	}

	/** Marks one item read: a notice ("n"+id, as the list gives it) or one of the member's messages. */
	private static Object update(Store st, Request r) {
		JSONObject user = st.user(r);
		String id = r.require("id");
		String kind;
		String mid = id;
		if (id.startsWith("n")) {
			kind = "1";
			mid = id.substring(1);
			st.require("notices", mid);
		} else {
			JSONObject m = st.require("messages", id);
			if (!m.optString("uid").equals(user.optString("uid"))) {
				throw Api.failure(Api.NOT_FOUND, "消息不存在");
			}
			kind = m.optString("kind");
		}
		if (!isRead(st, user.optString("uid"), kind, mid)) {
			st.insert("reads", Api.obj("uid", user.optString("uid"), "kind", kind, "mid", mid, "time", Api.now()));
		}
		return Api.ok(Api.obj("id", id));
	}
}
