package com.dalralio.lawyerapp.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the Extras module (version, verification codes, banners,
 * agreements, uploads, customer service) and the GET path that serves uploaded files back.
 * Verification codes are "sent" by writing them to the server's log, its stand-in for the SMS
 * gateway.
 */
final class ExtrasApi {

	private static final Random RANDOM = new Random();

	private ExtrasApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("Extras.get_version", r -> Api.ok(Api.pick(st.config, "appid", "version", "link", "notice")));
		s.on("Extras.code_send", r -> codeSend(st, r));
		s.on("Extras.code_verify", r -> codeVerify(st, r));
		s.on("Extras.banner_list", r -> Api.ok(Api.page(r, banners(st, r, r.has("pid")
				? st.where("banners", "pid", r.get("pid")) : st.table("banners")))));
		s.on("Extras.agreement_help", r -> agreement(st, r));
		s.on("Extras.upload", r -> upload(st, r, null));
		s.on("Extras.upload_certificates", r -> upload(st, r, r.get("cer_type", "1")));
		s.on("Extras.upload_remove", r -> uploadRemove(st, r));
		s.on("Extras.customer_service", r -> Api.ok(Api.obj("skey", "service_phone",
				"svalue", st.config.optString("service_phone"))));
		s.onGet("/", r -> served(st, r));
	}

	/** contact = the phone number; a new six-digit code replaces any earlier one for it. */
	private static Object codeSend(Store st, Request r) {
		String phone = r.require("contact");
		if (!phone.matches("1\\d{10}")) {
			throw Api.failure(Api.MISSING, "手机号码格式不正确");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		st.codes.put(phone, code);
		StubServer.LOG.info("SMS to " + phone + ": 验证码 " + code);
		return Api.ok(Api.obj("contact", phone));
	}

	/** A matching code marks the phone verified (see Store.takeVerified) and is used up. */
	private static Object codeVerify(Store st, Request r) {
		String phone = r.require("contact");
		String sent = st.codes.get(phone);
		if (sent == null || !sent.equals(r.get("code").trim())) {
			throw Api.failure(Api.BAD_CODE, "验证码错误");
		}
		st.codes.remove(phone);
		st.verified.add(phone);
		return Api.ok(Api.obj("contact", phone));
	}

	/**
	 * Each banner with what it opens: topic_id "0" its web page (weblink, a path on this server),
	 * any other the "forum_topics" row whose title, image, join_num and periods go along as topic_*.
	 */
	private static List<JSONObject> banners(Store st, Request r, List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : rows) {
			JSONObject o = Api.pick(b, "id", "pid", "title", "images", "topic_id");
			Api.put(o, "weblink", Store.url(r, b.optString("weblink")));
			JSONObject t = st.get("forum_topics", b.optString("topic_id"));
			if (t != null) {
				t = ForumApi.topic(st, t);
				Api.put(o, "topic_title", t.optString("title"));
				Api.put(o, "topic_image", Store.url(r, t.optString("image")));
				Api.put(o, "topic_join_num", t.optString("join_num"));
				Api.put(o, "topic_periods", t.optString("periods"));
			}
			out.add(o);
		}
		return out;
	}

	/** type picks the text (1 user agreement, 2 lawyer agreement, 3 help); id picks one row. */
	private static Object agreement(Store st, Request r) {
		JSONObject a = r.has("id") ? st.get("agreements", r.get("id"))
				: st.find("agreements", "type", r.get("type", "1"));
		if (a == null) {
			throw Api.failure(Api.NOT_FOUND, "没有该协议");
		}
		return Api.ok(a);
	}

	/**
	 * Keeps the posted file (field named by "filename", else the first) for the token's member;
	 * data: imageid, path, url. Without a token (a lawyer registering sends an empty one) the
	 * file belongs to no member; certificates need a member.
	 */
	private static Object upload(Store st, Request r, String cerType) {
		JSONObject user = r.has("token") || cerType != null ? st.user(r) : Api.obj("uid", "");
		Request.Upload f = r.files.get(r.get("filename", "image"));
		if (f == null) {
			f = r.firstFile();
		}
		if (f == null) {
			throw Api.failure(Api.MISSING, "没有上传文件");
		}
		JSONObject row = st.keepUpload(r, f, user.optString("uid"));
		if (cerType != null) {
			// one certificate per type: a new upload replaces the member's earlier one
			for (JSONObject c : new ArrayList<JSONObject>(st.table("certificates"))) {
				if (c.optString("uid").equals(user.optString("uid")) && c.optString("cer_type").equals(cerType)) {
					st.table("certificates").remove(c);
				}
			}
			st.insert("certificates", Api.obj("uid", user.optString("uid"), "cer_type", cerType,
					"imageid", row.optString("id"), "path", row.optString("path"), "create_time", Api.now()));
		}
		return Api.ok(Api.obj("imageid", row.optString("id"), "path", row.optString("path"),
				"url", row.optString("url")));
	}

	/** id = an imageid: the file and any certificate showing it are removed. */
	private static Object uploadRemove(Store st, Request r) {
		String id = r.require("id");
		JSONObject row = st.get("files", id);
		if (row == null) {
			throw Api.failure(Api.NOT_FOUND, "图片不存在");
		}
		st.table("files").remove(row);
		st.uploads.remove(id);
		List<JSONObject> certs = st.where("certificates", "imageid", id);
		st.table("certificates").removeAll(certs);
		return Api.ok(Api.obj("id", id));
	}

	/** GET of an uploaded file: any path holding "upload/<id>/". */
	private static StubServer.Response served(Store st, Request r) {
		int i = r.path.indexOf("upload/");
		if (i < 0) {
			return null;
		}
		String rest = r.path.substring(i + 7);
		int slash = rest.indexOf('/');
		Request.Upload f = st.uploads.get(slash < 0 ? rest : rest.substring(0, slash));
		if (f == null) {
			return new StubServer.Response(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		}
		return new StubServer.Response(200, f.contentType, f.bytes);
	}
}
