package com.dalralio.lawyerapp.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Forum module. Posts ("forum_posts": typeid = the forum
 * area of "forum_types", topicid = a "forum_topics" row or ""), replies ("forum_replies"), likes
 * and collects ("forum_likes", type 1 like / 2 collect, one row per member and post while on),
 * reports, and each topic's lottery ("forum_winners", drawn once after the topic's end_time among
 * the members who took part in it). Post lists go under a top-level "list", as the forum screens
 * read them; counts are computed from the tables.
 */
final class ForumApi {

	private static final Random RANDOM = new Random();

	private ForumApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Forum.forum_index", r -> list(r, posts(st, r, null)));
		s.on("Forum.forum_list", r -> list(r, posts(st, r, null)));
		s.on("Forum.forum_search", r -> list(r, posts(st, r, r.get("title", r.get("keyword")))));
		s.on("Forum.forum_mypost", r -> list(r, posts(st, r, null, whose(st, r))));
		s.on("Forum.forum_detail", r -> detail(st, r));
		s.on("Forum.forum_add", r -> add(st, r));
		s.on("Forum.forum_reply", r -> reply(st, r));
		s.on("Forum.forum_reply_list", r -> replyList(st, r));
		s.on("Forum.forum_myreply", r -> myReplies(st, r));
		s.on("Forum.forum_likes", r -> like(st, r));
		s.on("Forum.forum_mycollect", r -> myCollect(st, r));
		s.on("Forum.forum_report", r -> {
			JSONObject u = st.user(r);
			JSONObject p = st.require("forum_posts", r.require("post_id"));
			st.insert("forum_reports", Api.obj("post_id", p.optString("id"), "uid", u.optString("uid"),
					"report_type", r.get("report_type"), "creat_time", Api.now()));
			return Api.ok();
		});
		s.on("Forum.forum_topic_list", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject t : st.table("forum_topics")) {
				out.add(0, topic(st, t));
			}
			return Api.ok(Api.page(r, out));
		});
		s.on("Forum.forum_topic_detail", r -> Api.ok(topic(st, st.require("forum_topics", r.require("id")))));
		s.on("Forum.forum_topic_lottery", r -> Api.ok(Api.page(r, winners(st, st.require("forum_topics", r.require("id"))))));
	}

	/** {result, list, count, total}: the rows from "start" on, "limit" of them (all when no limit is sent). */
	private static JSONObject list(Request r, List<JSONObject> rows) {
		int start = Math.max(0, r.getInt("start", 0));
		int limit = r.getInt("limit", 0);
		JSONArray list = new JSONArray();
		for (int i = start; i < rows.size() && (limit <= 0 || list.length() < limit); i++) {
			list.put(rows.get(i));
		}
		JSONObject o = Api.ok();
		Api.put(o, "list", list);
		Api.put(o, "count", list.length());
		return Api.put(o, "total", rows.size());
	}

	/** The member whose posts or replies are asked for: uid with type 2, else the token's. */
	private static String whose(Store st, Request r) {
		return r.has("uid") ? r.get("uid") : st.user(r).optString("uid");
	}

	private static List<JSONObject> posts(Store st, Request r, String keyword) {
		return posts(st, r, keyword, null);
	}

	/** Posts filtered by typeid/topicid (when sent), keyword and author; sticky ones first, then newest first. */
	private static List<JSONObject> posts(Store st, Request r, String keyword, String uid) {
		List<JSONObject> sticky = new ArrayList<JSONObject>();
		List<JSONObject> rest = new ArrayList<JSONObject>();
		for (JSONObject p : st.table("forum_posts")) {
			if ((r.has("typeid") && !p.optString("typeid").equals(r.get("typeid")))
					|| (r.has("topicid") && !p.optString("topicid").equals(r.get("topicid")))
					|| (uid != null && !p.optString("uid").equals(uid))
					|| (keyword != null && !p.optString("title").contains(keyword) && !p.optString("content").contains(keyword))) {
				continue;
			}
			(p.optInt("is_stick") > 0 ? sticky : rest).add(0, post(st, p));
		}
		sticky.addAll(rest);
		return sticky;
	}

	private static int count(Store st, String table, String postId, String type) {
		int n = 0;
		for (JSONObject x : st.where(table, "post_id", postId)) {
			if (type == null || x.optString("type").equals(type)) {
				n++;
			}
		}
		return n;
	}

	private static JSONObject likeRow(Store st, String postId, String uid, String type) {
		for (JSONObject x : st.where("forum_likes", "post_id", postId)) {
			if (x.optString("uid").equals(uid) && x.optString("type").equals(type)) {
				return x;
			}
		}
		return null;
	}

	/** A post as the lists show it, with its author and counts. */
	private static JSONObject post(Store st, JSONObject p) {
		String id = p.optString("id");
		JSONObject o = Api.pick(p, "id", "typeid", "topicid", "uid", "title", "content", "image", "creat_time");
		JSONObject type = st.get("forum_types", p.optString("typeid"));
		Api.put(o, "typename", type == null ? "" : type.optString("title"));
		Api.put(o, "creat_time2", p.optString("creat_time"));
		Api.put(o, "is_stick", p.optString("is_stick", "0"));
		Api.put(o, "is_jinghua", p.optString("is_jinghua", "0"));
		Api.put(o, "view_number", p.optInt("view_number"));
		Api.put(o, "replynum", count(st, "forum_replies", id, null));
		Api.put(o, "likes", count(st, "forum_likes", id, "1"));
		Api.put(o, "collect", count(st, "forum_likes", id, "2"));
		JSONObject m = st.member(p.optString("uid"));
		Api.put(o, "username", m == null ? "" : m.optString("nickname", m.optString("mobile")));
		Api.put(o, "avart", m == null ? "" : m.optString("avatar"));
		Api.put(o, "udescription", m == null ? "" : m.optString("description"));
		return o;
	}

	/** postid: the post, one more view, and whether the token's member likes / collects it. */
	private static Object detail(Store st, Request r) {
		JSONObject p = st.require("forum_posts", r.require("postid"));
		Api.put(p, "view_number", p.optInt("view_number") + 1);
		JSONObject o = post(st, p);
		JSONObject u = st.userOrNull(r);
		String uid = u == null ? "" : u.optString("uid");
		Api.put(o, "islike", likeRow(st, p.optString("id"), uid, "1") != null ? 1 : 0);
		Api.put(o, "iscollect", likeRow(st, p.optString("id"), uid, "2") != null ? 1 : 0);
		return Api.ok(o);
	}

	/** title, content, typeid, topicid (optional), image = {"images":[urls]} as PostTopicActivity sends it. */
	private static Object add(Store st, Request r) {
		JSONObject u = st.user(r);
		String title = r.get("title").trim();
		String content = r.get("content").trim();
		if (title.isEmpty() || content.isEmpty()) {
			throw Api.failure(Api.MISSING, "标题和内容不能为空");
		}
		String typeid = r.get("typeid", "1");
		if (st.get("forum_types", typeid) == null) {
			throw Api.failure(Api.NOT_FOUND, "没有该讨论区");
		}
		if (r.has("topicid")) {
			st.require("forum_topics", r.get("topicid"));
		}
		JSONObject p = st.insert("forum_posts", Api.obj("typeid", typeid, "topicid", r.get("topicid"),
				"uid", u.optString("uid"), "title", title, "content", content, "image", r.get("image"),
				"is_stick", "0", "is_jinghua", "0", "view_number", 0, "creat_time", Api.now()));
		return Api.ok(Api.obj("id", p.optString("id")));
	}

	private static Object reply(Store st, Request r) {
		JSONObject u = st.user(r);
		JSONObject p = st.require("forum_posts", r.require("post_id"));
		String content = r.get("content").trim();
		if (content.isEmpty()) {
			throw Api.failure(Api.MISSING, "回复内容不能为空");
		}
		JSONObject x = st.insert("forum_replies", Api.obj("post_id", p.optString("id"), "uid", u.optString("uid"),
				"content", content, "creat_time", Api.now()));
		return Api.ok(Api.obj("id", x.optString("id"), "replynum", count(st, "forum_replies", p.optString("id"), null)));
	}

	/** post_id: its replies, oldest first, under "reply_list". */
	private static Object replyList(Store st, Request r) {
		String postId = r.require("post_id");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject x : st.where("forum_replies", "post_id", postId)) {
			JSONObject m = st.member(x.optString("uid"));
			rows.add(Api.obj("id", x.optString("id"), "content", x.optString("content"), "creat_time", x.optString("creat_time"),
					"reply_uid", x.optString("uid"), "reply_username", m == null ? "" : m.optString("nickname", m.optString("mobile")),
					"reply_avart", m == null ? "" : m.optString("avatar")));
		}
		JSONObject o = list(r, rows);
		Api.put(o, "reply_list", o.opt("list"));
		o.remove("list");
		return o;
	}

	/** The member's replies, newest first, with their posts; onlypost=1 gives each post once. */
	private static Object myReplies(Store st, Request r) {
		String uid = whose(st, r);
		boolean onlyPost = "1".equals(r.get("onlypost"));
		Set<String> seen = new LinkedHashSet<String>();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		List<JSONObject> mine = st.where("forum_replies", "uid", uid);
		Collections.reverse(mine);
		for (JSONObject x : mine) {
			JSONObject p = st.get("forum_posts", x.optString("post_id"));
			if (p == null || (onlyPost && !seen.add(p.optString("id")))) {
				continue;
			}
			JSONObject v = post(st, p);
			JSONObject o = Api.pick(v, "typeid", "typename", "topicid", "replynum", "uid", "username", "avart",
					"udescription", "is_stick");
			Api.put(o, "postid", v.optString("id"));
			Api.put(o, "ptitle", v.optString("title"));
			Api.put(o, "pcontent", v.optString("content"));
			Api.put(o, "pview_number", v.optInt("view_number"));
			Api.put(o, "rcontent", x.optString("content"));
			Api.put(o, "rcreat_time2", x.optString("creat_time"));
			rows.add(o);
		}
		return list(r, rows);
	}

	/** type 1 like, 2 collect: toggles the member's mark; reason says which way, postcount the new count. */
	private static Object like(Store st, Request r) {
		JSONObject u = st.user(r);
		JSONObject p = st.require("forum_posts", r.require("postid"));
		String type = "2".equals(r.get("type")) ? "2" : "1";
		String postId = p.optString("id");
		JSONObject mark = likeRow(st, postId, u.optString("uid"), type);
		boolean on = mark == null;
		if (on) {
			st.insert("forum_likes", Api.obj("post_id", postId, "uid", u.optString("uid"), "type", type, "creat_time", Api.now()));
		} else {
			st.table("forum_likes").remove(mark);
		}
		String reason = "1".equals(type) ? (on ? "点赞成功" : "取消点赞") : (on ? "收藏成功" : "取消收藏");
		JSONObject o = Api.put(Api.ok(), "reason", reason);
		return Api.put(o, "postcount", count(st, "forum_likes", postId, type));
	}

	/** The member's collected posts, newest collect first, in the p-prefixed keys the collection list reads. */
	private static Object myCollect(Store st, Request r) {
		JSONObject u = st.user(r);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject x : st.where("forum_likes", "uid", u.optString("uid"))) {
			JSONObject p = "2".equals(x.optString("type")) ? st.get("forum_posts", x.optString("post_id")) : null;
			if (p == null) {
				continue;
			}
			JSONObject v = post(st, p);
			JSONObject o = Api.pick(v, "avart", "username", "replynum");
			Api.put(o, "postid", v.optString("id"));
			Api.put(o, "groupid", v.optString("typeid"));
			Api.put(o, "ptitle", v.optString("title"));
			Api.put(o, "pcontent", v.optString("content"));
			Api.put(o, "pcreat_time2", v.optString("creat_time"));
			Api.put(o, "pview_number", v.optInt("view_number"));
			Api.put(o, "puid", v.optString("uid"));
			Api.put(o, "collect_time", x.optString("creat_time"));
			rows.add(0, o);
		}
		return list(r, rows);
	}

	/** Members who posted or replied in the topic, in the order they first did. */
	private static List<String> participants(Store st, String topicId) {
		Set<String> uids = new LinkedHashSet<String>();
		for (JSONObject p : st.where("forum_posts", "topicid", topicId)) {
			uids.add(p.optString("uid"));
			// replying under the topic's posts (its PK page replies to the topic's postid) takes part too
			for (JSONObject x : st.where("forum_replies", "post_id", p.optString("id"))) {
				uids.add(x.optString("uid"));
			}
		}
		return new ArrayList<String>(uids);
	}

	static JSONObject topic(Store st, JSONObject t) {
		// ideas: the PK's two sides (HTML); postid: the topic's discussion post, which its PK page replies to
		JSONObject o = Api.pick(t, "id", "title", "image", "periods", "content", "lottery", "end_time", "ideas", "postid");
		Api.put(o, "join_num", participants(st, t.optString("id")).size());
		Api.put(o, "post_num", st.where("forum_posts", "topicid", t.optString("id")).size());
		return o;
	}

	/**
	 * The topic's winners as {mb_info: {nickname, mobile}}. Drawn once, after end_time, among the
	 * members who took part in the topic: "lottery" of them at random (all when fewer took part).
	 */
	private static List<JSONObject> winners(Store st, JSONObject t) {
		String id = t.optString("id");
		if (st.where("forum_winners", "topic_id", id).isEmpty() && t.optString("end_time").compareTo(Api.now()) < 0) {
			List<String> uids = participants(st, id);
			Collections.shuffle(uids, RANDOM);
			for (String uid : uids.subList(0, Math.min(uids.size(), t.optInt("lottery")))) {
				st.insert("forum_winners", Api.obj("topic_id", id, "uid", uid, "creat_time", Api.now()));
			}
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject w : st.where("forum_winners", "topic_id", id)) {
			JSONObject m = st.member(w.optString("uid"));
			if (m != null) {
				out.add(Api.obj("uid", w.optString("uid"), "mb_info",
						Api.obj("nickname", m.optString("nickname", m.optString("mobile")), "mobile", m.optString("mobile"))));
			}
		}
		return out;
	}
}
