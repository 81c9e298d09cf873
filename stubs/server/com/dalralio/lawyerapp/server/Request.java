package com.dalralio.lawyerapp.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend: one request as the server sees it, a form post's fields
 * (url-encoded or multipart) and its uploaded files.
 */
public class Request {

	/** One uploaded file part of a multipart post. */
	public static class Upload {
		public final String field;
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Upload(String field, String filename, String contentType, byte[] bytes) {
			this.field = field;
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final String path;
	/** "http://127.0.0.1:port", for URLs the answer hands out (uploaded files). */
	public final String base;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Request(String path, String base) {
		this.path = path;
		this.base = base;
	}

	public String method() {
		return get("method");
	}

	/** The field's value, "" when absent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public String get(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public boolean has(String name) {
		String v = params.get(name);
		return v != null && !v.isEmpty();
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double getDouble(String name, double def) {
		try {
			return Double.parseDouble(get(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The field's value; a failure answer (code 0001) when it is missing. */
	public String require(String name) {
		if (!has(name)) {
			throw new Api.Fail("0001", "缺少参数 " + name);
		}
		return get(name);
	}

	/** The first uploaded file, or null. */
	public Upload firstFile() {
		return files.isEmpty() ? null : files.values().iterator().next();
	}
}
