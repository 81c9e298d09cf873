package com.dalralio.lawyerapp.server;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the outside radio API the traffic FM screens read (/v6/media/categories/5: the
 * regions; /v6/media/categories/5/channels/order/0/attr/<region>/curpage/<p>/pagesize/<n>: a
 * region's live channels) and for the live streams, answered from "fm_channels" (id, region_id =
 * a "cities" row, title, description, thumb). Streams are served at /live/<id>.m3u8: a live
 * playlist whose segments (/live/<id>.wav) are a second of silence.
 */
final class FmApi {

	private static final String CATEGORY = "5";

	private FmApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;
		s.onGet("/v6/media/categories/", r -> radio(st, r));
		s.onGet("/live/", r -> stream(st, r));
	}

	/** The region's channels in table order. */
	static List<JSONObject> channels(Store st, String regionId) {
		return st.where("fm_channels", "region_id", regionId);
	}

	/** A channel as the radio API gives it: thumbs null when there is no picture, mediainfo.id the live id. */
	static JSONObject radioChannel(JSONObject c) {
		long id = Long.parseLong(c.optString("id"));
		String thumb = c.optString("thumb");
		return Api.obj("id", id, "title", c.optString("title"), "description", c.optString("description"),
				"thumbs", thumb.isEmpty() ? JSONObject.NULL : Api.obj("200_thumb", thumb),
				"mediainfo", Api.obj("id", id));
	}

	/** Where this server plays the channel. */
	static String streamUrl(Request r, String id) {
		return r.base + "/live/" + id + ".m3u8";
	}

	private static StubServer.Response json(Object body) {
		return new StubServer.Response(200, "application/json; charset=utf-8",
				String.valueOf(body).getBytes(StandardCharsets.UTF_8));
	}

	private static StubServer.Response radio(Store st, Request r) {
		String[] p = r.path.substring("/v6/media/categories/".length()).split("/");
		if (!CATEGORY.equals(p[0])) {
			return null;
		}
		if (p.length == 1) {
			// the regions that have channels, named by their "cities" row
			JSONArray values = new JSONArray();
			for (JSONObject c : st.table("cities")) {
				if (!channels(st, c.optString("id")).isEmpty()) {
					values.put(Api.obj("id", Long.parseLong(c.optString("id")), "name", c.optString("name")));
				}
			}
			return json(Api.obj("data", new JSONArray().put(Api.obj("id", Long.parseLong(CATEGORY), "title", "地区",
					"values", values))));
		}
		if (!"channels".equals(p[1])) {
			return null;
		}
		String region = "";
		int page = 1;
		int size = 30;
		for (int i = 2; i + 1 < p.length; i += 2) {
			if ("attr".equals(p[i])) {
				region = p[i + 1];
			} else if ("curpage".equals(p[i])) {
				page = Math.max(1, Integer.parseInt(p[i + 1]));
			} else if ("pagesize".equals(p[i])) {
				size = Math.max(1, Integer.parseInt(p[i + 1]));
			}
		}
		List<JSONObject> all = channels(st, region);
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * size; i < all.size() && data.length() < size; i++) {
			data.put(radioChannel(all.get(i)));
		}
		return json(Api.obj("data", data, "total", all.size()));
	}

	/** /live/<id>.m3u8: a live playlist of one-second segments; /live/<id>.wav: one of them. */
	private static StubServer.Response stream(Store st, Request r) {
		String name = r.path.substring("/live/".length());
		int dot = name.lastIndexOf('.');
		if (dot < 0 || st.get("fm_channels", name.substring(0, dot)) == null) {
			return null;
		}
		String id = name.substring(0, dot);
		if (name.endsWith(".m3u8")) {
			long seq = Api.nowSeconds();
			StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:")
					.append(seq).append('\n');
			for (int i = 0; i < 3; i++) {
				m3u8.append("#EXTINF:1.0,\n").append(id).append(".wav?seq=").append(seq + i).append('\n');
			}
			return new StubServer.Response(200, "application/vnd.apple.mpegurl",
					m3u8.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (name.endsWith(".wav")) {
			return new StubServer.Response(200, "audio/wav", silence(8000));
		}
		return null;
	}

	/** One second of 16-bit mono silence at the given rate, as a WAV file. */
	private static byte[] silence(int rate) {
		int data = rate * 2;
		byte[] b = new byte[44 + data];
		byte[] head = "RIFF....WAVEfmt ".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(head, 0, b, 0, head.length);
		le(b, 4, 36 + data, 4);
		le(b, 16, 16, 4); // fmt chunk size
		le(b, 20, 1, 2); // PCM
		le(b, 22, 1, 2); // mono
		le(b, 24, rate, 4);
		le(b, 28, rate * 2, 4); // bytes per second
		le(b, 32, 2, 2); // block align
		le(b, 34, 16, 2); // bits per sample
		System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4);
		le(b, 40, data, 4);
		return b;
	}

	private static void le(byte[] b, int at, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}
}
