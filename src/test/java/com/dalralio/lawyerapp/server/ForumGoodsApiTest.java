/*
 * Exercises the forum, points-shop and traffic FM endpoints of a StubServer started once per
 * class, posting through android-async-http as the app does and reading replies with the app's
 * JsonParser. post() sends form pairs and returns the raw body, call() prefixes module=API and the
 * method name, and user() adds a member with a fresh token. Each test uses its own mobile because
 * the server and its store live for the whole class. The FM test also sets a system property while
 * driving TrafficMoreActivity and the shared MusicService.
 */
package com.dalralio.lawyerapp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.activity.TrafficMoreActivity;
import com.dalralio.lawyerapp.model.CaseInfo;
import com.dalralio.lawyerapp.model.CityItem;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.service.MusicService;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.SyncHttpClient;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forum, points shop and traffic FM through the app's request shapes and its own parsers. */
@RunWith(RobolectricTestRunner.class)
public class ForumGoodsApiTest {

	/**
	 * Shared by every test in the class, so records one test adds remain in the store for the
	 * next.
	 */
	private static StubServer server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer();
		// start(0) leaves the port choice to the server, and the value it returns is used as the
		// port in base.
		base = "http://127.0.0.1:" + server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Posts as ApiClient does; the body as text. */
	private static String post(String path, Object... kv) {
		RequestParams params = new RequestParams();
		// kv alternates keys and values; an odd-length array fails with an index error on its last
		// key. Values go through String.valueOf, so numbers are sent as text, as the app's forms
		// send them.
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		// SyncHttpClient runs the handler on the calling thread before post returns, so a
		// one-element array is enough to carry the body out of the anonymous handler.
		final String[] body = new String[1];
		new SyncHttpClient().post(base + path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] response) {
				body[0] = new String(response, StandardCharsets.UTF_8);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] response, Throwable error) {
				throw new AssertionError("HTTP " + status, error);
			}
		});
		return body[0];
	}

	private static String call(String method, Object... kv) {
		// The four leading slots hold module=API and method; e.g. call("Forum.forum_list",
		// "typeid", 1) posts module, API, method, Forum.forum_list, typeid, 1.
		Object[] all = new Object[kv.length + 4];
		all[0] = "module";
		all[1] = "API";
		all[2] = "method";
		all[3] = method;
		System.arraycopy(kv, 0, all, 4, kv.length);
		return post("/service/index.php", all);
	}

	private static JSONObject user(String mobile) {
		JSONObject m = server.store.addMember(mobile, "123456", "1");
		// newToken stores the login token on the member object itself, which is why callers read
		// it back with getString("token").
		server.store.newToken(m);
		return m;
	}

	@Test
	public void newPostIsListedFoundAndLikedInTurn() throws Exception {
		String token = user("13900000101").getString("token");
		assertTrue(call("Forum.forum_add", "token", token, "utype", 1, "typeid", 1, "title", "追尾事故的责任划分",
				"content", "后车全责吗").contains("success"));

		List<DiscussionModel> list = JsonParser.parseDiscussions(call("Forum.forum_list", "typeid", 1, "start", 0, "limit", 10),
				"DiscussionFragment1");
		// The list is scanned by title because other posts may be listed too; the search below
		// must then find exactly this one post.
		DiscussionModel mine = null;
		for (DiscussionModel d : list) {
			if (d.getTitle().equals("追尾事故的责任划分")) {
				mine = d;
			}
		}
		assertTrue(mine != null);
		List<DiscussionModel> found = JsonParser.parseDiscussions(call("Forum.forum_search", "title", "追尾", "start", 0, "limit", 20),
				"SearchPostActivity");
		assertEquals(1, found.size());
		assertEquals(mine.getPostId(), found.get(0).getPostId());

		call("Forum.forum_reply", "token", token, "post_id", mine.getPostId(), "content", "一般是后车全责");
		JSONObject detail = new JSONObject(call("Forum.forum_detail", "token", token, "postid", mine.getPostId())).getJSONObject("data");
		assertEquals(1, detail.getInt("replynum"));

		// forum_likes toggles: the first call likes the post (count 1), and the identical second
		// call undoes it (count 0).
		JSONObject on = new JSONObject(call("Forum.forum_likes", "token", token, "postid", mine.getPostId(), "type", 1));
		assertEquals("点赞成功", on.getString("reason"));
		assertEquals(1, on.getInt("postcount"));
		JSONObject off = new JSONObject(call("Forum.forum_likes", "token", token, "postid", mine.getPostId(), "type", 1));
		assertEquals("取消点赞", off.getString("reason"));
		assertEquals(0, off.getInt("postcount"));
	}

	@Test
	public void goodsOrderIsPaidWithPointsAndRefusedWithoutEnough() throws Exception {
		JSONObject m = user("13900000102");
		String token = m.getString("token");
		// Worked numbers: 250 points, and a preview amount of 200 for one item, so the first order
		// leaves 50 and an identical second order of 200 is refused.
		server.store.addPoints(m, 250, "测试积分");
		String aid = new JSONObject(call("Goods.goods_address_update", "token", token, "street", "广州市天河区某路1号",
				"name", "张三", "tel", "13900000102")).getString("addressid");
		JSONObject preview = new JSONObject(call("Goods.goods_order_ok_for_goods", "token", token, "goods_id", 1,
				"number", 1, "spec_str", "红色"));
		assertEquals(200, preview.getInt("amount"));
		// The order reuses the preview's goods_ids, numbers and spec_strs strings so the add call
		// matches exactly what the server just priced.
		Object[] order = { "token", token, "gtype", 2, "cart_ids", "", "goods_ids", preview.getString("goods_ids"),
				"numbers", preview.getString("numbers"), "spec_strs", preview.getString("spec_strs"), "aid", aid,
				"amount", preview.getString("amount"), "number", preview.getInt("number"), "remark", "" };

		JSONObject paid = new JSONObject(call("Goods.goods_order_add", order));
		assertEquals("success", paid.getString("result"));
		assertEquals(50, paid.getInt("surplus_amount"));
		List<CaseInfo> orders = JsonParser.parseGoodsOrders(call("Goods.goods_order_list", "token", token, "gtype", 2,
				"type", "2", "start", 0, "limit", 20));
		assertEquals(1, orders.size());
		assertEquals("1", orders.get(0).getDate());

		JSONObject refused = new JSONObject(call("Goods.goods_order_add", order));
		assertEquals(Api.NO_MONEY, refused.getString("code"));
		// The refusal must leave the points at 50 and the stock as the single paid order left it.
		assertEquals(50, m.getInt("integral_sum"));
		assertEquals(49, server.store.get("goods", "1").getInt("number"));
	}

	@Test
	public void fmScreenListsTheRegionChannelsAndStreamsPlayHere() throws Exception {
		List<CityItem> regions = JsonParser.parseNameValues(post("/v6/media/categories/5?access_token="));
		assertEquals("广东", regions.get(0).getName());

		// The previous value is saved so the finally block can restore it, or clear it when none
		// was set, keeping later tests unaffected.
		String before = System.getProperty("lawyerapp.server");
		System.setProperty("lawyerapp.server", base);
		try {
			MyApplication.getInstance().getUser().setToken(user("13900000103").getString("token"));
			MyApplication.getInstance().setLoggedIn(true);
			shadowOf(Looper.getMainLooper()).idle(); // the app's MusicService binding
			Intent i = new Intent(RuntimeEnvironment.getApplication(), TrafficMoreActivity.class)
					.putExtra("cityId", regions.get(0).getId()).putExtra("city", regions.get(0).getName());
			TrafficMoreActivity screen = Robolectric.buildActivity(TrafficMoreActivity.class, i).setup().get();
			final MusicService music = MyApplication.getInstance().getMusicService();
			assertTrue(TestServer.await(() -> music.getCurrentSong() != null));
			// region 1215 puts channel 1262 first
			assertEquals("1262", music.getCurrentSong().getNickname());
			ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.pull_lv)).getRefreshableView();
			// Header and footer rows of the pull-to-refresh list are subtracted so only the eight
			// channel rows are counted.
			assertEquals(8, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		} finally {
			if (before == null) {
				System.clearProperty("lawyerapp.server");
			} else {
				System.setProperty("lawyerapp.server", before);
			}
		}

		String son = call("Accident.accident_son_fm", "id", 1);
		String url = new JSONObject(son).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("url");
		assertTrue(url.startsWith(base + "/live/"));
		// The stream URL must point back into this server and serve a playlist that begins with
		// the #EXTM3U header.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("#EXTM3U"));
	}
}
