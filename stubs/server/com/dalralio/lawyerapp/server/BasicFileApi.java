package com.dalralio.lawyerapp.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the BasicFile module, cities from the seeded "cities" table
 * (id, pid, name, code, district = province / city / area).
 */
final class BasicFileApi {

	private BasicFileApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.on("BasicFile.city_list", r -> {
			// district picks the level; pid the parent
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : st.table("cities")) {
				if ((!r.has("district") || c.optString("district").equals(r.get("district")))
						&& (!r.has("pid") || c.optString("pid").equals(r.get("pid")))) {
					out.add(c);
				}
			}
			return Api.ok(Api.obj("list", new org.json.JSONArray(out), "count", out.size()));
		});
		s.on("BasicFile.city_code_search", r -> codeSearch(st, r));
	}

	/**
	 * Codes of the named province, city and area (each looked up under the one before it);
	 * data: province_code, city_code, area_code, and code = the most precise one found.
	 */
	private static Object codeSearch(Store st, Request r) {
		JSONObject data = new JSONObject();
		String parent = null;
		String code = "";
		String[][] levels = { { "province", "province" }, { "city", "city" }, { "area", "area" } };
		for (String[] level : levels) {
			String name = r.get(level[0], level[0].equals("area") ? r.get("district_name") : "");
			if (name.isEmpty()) {
				continue;
			}
			JSONObject c = findCity(st, name, parent);
			if (c == null) {
				throw Api.failure(Api.NOT_FOUND, "没有找到 " + name);
			}
			Api.put(data, level[1] + "_code", c.optString("code"));
			Api.put(data, level[1] + "_id", c.optString("id"));
			parent = c.optString("id");
			code = c.optString("code");
		}
		if (code.isEmpty()) {
			throw Api.failure(Api.MISSING, "缺少参数 province/city/area");
		}
		return Api.ok(Api.put(data, "code", code));
	}

	/** By name, or by name without its 省/市/区/县 suffix, under parent when given. */
	private static JSONObject findCity(Store st, String name, String parent) {
		String bare = name.replaceAll("[省市区县]$", "");
		for (JSONObject c : st.table("cities")) {
			String n = c.optString("name");
			if ((n.equals(name) || n.replaceAll("[省市区县]$", "").equals(bare))
					&& (parent == null || c.optString("pid").equals(parent))) {
				return c;
			}
		}
		return null;
	}
}
