package com.dalralio.lawyerapp.server;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the answer shapes every module shares. Success is
 * {"result":"success","data":...}; failure is {"result":"fail","code":...,"reason":...} (what
 * JsonParser.parseResult/parseUserInfo and the screens tell apart). Lists go under data.list,
 * paged by the "start" offset and "limit" count the screens send.
 */
public final class Api {

	// failure codes; the screens give some codes their own meaning (0001 coupon taken, 0011 no
	// such record, 0014/0015 order states, 0099/0100/0101 identity not verified / in review /
	// verified), so the shared ones keep clear of them
	public static final String MISSING = "0020";
	public static final String NO_LOGIN = "0021";
	public static final String BAD_LOGIN = "0022";
	public static final String BAD_CODE = "0023";
	public static final String NOT_FOUND = "0011";
	public static final String EXISTS = "0024";
	public static final String NO_MONEY = "0025";
	public static final String UNKNOWN = "0404";

	/** Thrown by a handler to answer with a failure. */
	public static class Fail extends RuntimeException {
		public final String code;

		public Fail(String code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	private Api() {
	}

	public static JSONObject ok() {
		return put(new JSONObject(), "result", "success");
	}

	public static JSONObject ok(Object data) {
		return put(ok(), "data", data);
	}

	public static JSONObject fail(String code, String reason) {
		JSONObject o = put(new JSONObject(), "result", "fail");
		put(o, "code", code);
		return put(o, "reason", reason);
	}

	/** Failure to throw from a handler: {@code throw Api.failure(Api.NOT_FOUND, "...")}. */
	public static Fail failure(String code, String reason) {
		return new Fail(code, reason);
	}

	/**
	 * One page of rows as data: {list, start, limit, count, total}. start is the offset the
	 * request sent (default 0), limit the page size (default 10, 0 or less = all).
	 */
	public static JSONObject page(Request r, Collection<JSONObject> rows) {
		int start = Math.max(0, r.getInt("start", 0));
		int limit = r.getInt("limit", 10);
		JSONArray list = new JSONArray();
		int i = 0;
		for (JSONObject row : rows) {
			if (i >= start && (limit <= 0 || list.length() < limit)) {
				list.put(row);
			}
			i++;
		}
		JSONObject data = new JSONObject();
		put(data, "list", list);
		put(data, "start", start);
		put(data, "limit", limit);
		put(data, "count", list.length());
		return put(data, "total", rows.size());
	}

	/** put without the checked exception. */
	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value == null ? JSONObject.NULL : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A JSONObject from key, value, key, value, ... */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, String.valueOf(kv[i]), kv[i + 1]);
		}
		return o;
	}

	/** A copy holding only the given keys (missing ones left out). */
	public static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			if (from.has(k)) {
				put(o, k, from.opt(k));
			}
		}
		return o;
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** Now in seconds since the epoch, as the app's time stamps are. */
	public static long nowSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/** Two decimals, as money is shown. */
	public static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}
}
