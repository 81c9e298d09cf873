package com.dalralio.lawyerapp.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: its in-memory database. Each top-level array of seed.json
 * (beside this class on the classpath) is a table of JSONObject rows, each with a string "id";
 * the "config" object holds single settings. Tables not in the seed start empty on first use.
 * Members (users and lawyers) live in "members", keyed by "uid" (= "id"), found by their "token".
 * StubServer serialises requests on the store, so handlers need no locking.
 */
public class Store {

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, Integer> lastIds = new LinkedHashMap<String, Integer>();
	/** Single settings from seed.json's "config" object. */
	public final JSONObject config;
	/** Verification codes sent, by phone number. */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** Phones whose code was verified and not yet used by a password reset. */
	public final java.util.Set<String> verified = new java.util.HashSet<String>();
	/** Uploaded files by id. */
	public final Map<String, Request.Upload> uploads = new LinkedHashMap<String, Request.Upload>();

	public Store() {
		try {
			JSONObject seed = new JSONObject(readSeed());
			JSONObject cfg = new JSONObject();
			Iterator<String> keys = seed.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONArray arr = seed.optJSONArray(key);
				if (arr == null) {
					if ("config".equals(key)) {
						cfg = seed.getJSONObject(key);
					}
					continue;
				}
				for (int i = 0; i < arr.length(); i++) {
					JSONObject row = insert(key, arr.getJSONObject(i));
					if ("members".equals(key)) {
						Api.put(row, "uid", row.optString("id"));
					}
				}
			}
			config = cfg;
		} catch (JSONException e) {
			throw new IllegalStateException("seed.json: " + e.getMessage(), e);
		}
	}

	/** seed.json from the classpath beside this class, else from stubs/server/ under the working directory. */
	private static String readSeed() {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		try {
			if (in == null) {
				in = new java.io.FileInputStream("stubs/server/com/dalralio/lawyerapp/server/seed.json");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The table's rows (live list), created empty on first use. */
	public List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** Adds row to the table, giving it the next "id" when it has none; returns the row. */
	public JSONObject insert(String name, JSONObject row) {
		int last = lastIds.containsKey(name) ? lastIds.get(name) : 0;
		String id = row.optString("id");
		if (id.isEmpty()) {
			id = String.valueOf(++last);
			Api.put(row, "id", id);
		} else {
			try {
				last = Math.max(last, Integer.parseInt(id));
			} catch (NumberFormatException ignored) {
			}
			Api.put(row, "id", id); // numbers in the seed become strings
		}
		lastIds.put(name, last);
		table(name).add(row);
		return row;
	}

	/** The row whose "id" is id, or null. */
	public JSONObject get(String name, String id) {
		return find(name, "id", id);
	}

	/** The first row whose field equals value (compared as text), or null. */
	public JSONObject find(String name, String field, String value) {
		for (JSONObject row : table(name)) {
			if (row.has(field) && row.optString(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose field equals value (compared as text), in table order. */
	public List<JSONObject> where(String name, String field, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(name)) {
			if (row.optString(field).equals(value)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The row with that id; a NOT_FOUND failure when there is none. */
	public JSONObject require(String name, String id) {
		JSONObject row = get(name, id);
		if (row == null) {
			throw new Api.Fail(Api.NOT_FOUND, "记录不存在");
		}
		return row;
	}

	// ---- members ----

	/** Adds a member (utype "1" user, "2" lawyer) with the defaults every member has. */
	public JSONObject addMember(String mobile, String password, String utype) {
		JSONObject m = insert("members", Api.obj("mobile", mobile, "password", password, "utype", utype));
		Api.put(m, "uid", m.optString("id"));
		Api.put(m, "nickname", m.optString("nickname", mobile));
		Api.put(m, "money", m.optString("money", "0.00"));
		Api.put(m, "integral_sum", m.optDouble("integral_sum", 0));
		Api.put(m, "reg_time", Api.now());
		return m;
	}

	public JSONObject member(String uid) {
		return get("members", uid);
	}

	/** The member with that mobile and utype, or null. */
	public JSONObject memberByMobile(String mobile, String utype) {
		for (JSONObject m : table("members")) {
			if (m.optString("mobile").equals(mobile) && m.optString("utype").equals(utype)) {
				return m;
			}
		}
		return null;
	}

	/** Hands the member a fresh token (a login), replacing the old one. */
	public String newToken(JSONObject member) {
		String token = UUID.randomUUID().toString().replace("-", "");
		Api.put(member, "token", token);
		return token;
	}

	/** The member whose token the request carries, or null (no token, or one not handed out). */
	public JSONObject userOrNull(Request r) {
		String token = r.get("token");
		return token.isEmpty() ? null : find("members", "token", token);
	}

	/** The member whose token the request carries; a NO_LOGIN failure otherwise. */
	public JSONObject user(Request r) {
		JSONObject m = userOrNull(r);
		if (m == null) {
			throw new Api.Fail(Api.NO_LOGIN, r.has("token") ? "登录已失效，请重新登录" : "请先登录");
		}
		return m;
	}

	// ---- money ----

	/**
	 * Moves amount on the member's balance (positive in, negative out) and records it in
	 * "money_flow" (type "1" in, "2" out, title saying what it was); a NO_MONEY failure when the
	 * balance would go below zero.
	 */
	public JSONObject moveMoney(JSONObject member, double amount, String title) {
		double balance = member.optDouble("money", 0) + amount;
		if (balance < -0.000001) {
			throw new Api.Fail(Api.NO_MONEY, "余额不足");
		}
		Api.put(member, "money", Api.money(balance));
		return insert("money_flow", Api.obj("uid", member.optString("uid"), "type", amount >= 0 ? "1" : "2",
				"money", Api.money(amount), "title", title, "balance", Api.money(balance), "create_time", Api.now(),
				"addtime", Api.nowSeconds()));
	}

	/** Adds points (negative to spend) to the member's integral_sum and records them in "integral_flow". */
	public JSONObject addPoints(JSONObject member, int points, String remark) {
		double sum = member.optDouble("integral_sum", 0) + points;
		if (sum < 0) {
			throw new Api.Fail(Api.NO_MONEY, "积分不足");
		}
		Api.put(member, "integral_sum", sum);
		return insert("integral_flow", Api.obj("uid", member.optString("uid"), "amount", (points > 0 ? "+" : "") + points,
				"remark", remark, "lastupdate", Api.now()));
	}

	/**
	 * Records a lawyer's income (kind "order", "reward" (the platform's 奖励),
	 * "award" (a user's 打赏) or "inquiry"), unsettled until
	 * withdrawn; Member.lawyer_my_income sums these rows.
	 */
	public JSONObject addIncome(String lawyerUid, String kind, double money, String title) {
		return insert("income", Api.obj("uid", lawyerUid, "kind", kind, "money", Api.money(money), "title", title,
				"settled", "0", "addtime", Api.nowSeconds(), "create_time", Api.now()));
	}

	// ---- uploads ----

	/**
	 * Keeps an uploaded file and returns its row in "files": id, name, the path relative to the
	 * server ("upload/<id>/<name>", as the screens that prefix a host expect) and the full url it
	 * is served at.
	 */
	public JSONObject keepUpload(Request r, Request.Upload f, String uid) {
		JSONObject row = insert("files", Api.obj("uid", uid, "name", f.filename, "type", f.contentType,
				"size", f.bytes.length, "create_time", Api.now()));
		uploads.put(row.optString("id"), f);
		String name = f.filename == null || f.filename.isEmpty() ? "file" : f.filename;
		Api.put(row, "path", "upload/" + row.optString("id") + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
		Api.put(row, "url", url(r, row.optString("path")));
		return row;
	}

	/** A path this server hands out ("upload/...", "notice/...", "message/...", "goods/...") as a full URL; anything else unchanged. */
	public static String url(Request r, String path) {
		return path.startsWith("upload/") || path.startsWith("notice/") || path.startsWith("message/")
				|| path.startsWith("goods/") ? r.base + "/" + path : path;
	}

	/** True once for a phone whose code was verified: the verification is used up. */
	public boolean takeVerified(String phone) {
		return verified.remove(phone);
	}
}
