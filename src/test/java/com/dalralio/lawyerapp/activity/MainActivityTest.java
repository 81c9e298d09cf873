/*
 * Tests the member home screen, MainActivity, against a StubServer. The @Before signs in a new
 * member and resets the static unread count IndexFirst.messageUnLookNum. Tests compare what the
 * home tab shows with rows in the store, waiting with TestServer.await because each list loads
 * asynchronously. fromHome is static so that other test classes can use it to go from a home view
 * to the screen it starts.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user's home: its tabs, and the home tab's lists as the server gives them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private StubServer server;

	@Before
	public void signIn() throws Exception {
		server = TestServer.start();
		// For a non-negative nanoTime, mod 10^8 plus 10^8 falls between 100000000 and 199999999,
		// always nine digits, so the phone differs between runs.
		JSONObject m = server.store.addMember("135" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		TestServer.signIn(m, "0");
		// The count is static, so it is reset here. The home test below then waits for it to
		// become positive.
		IndexFirst.messageUnLookNum = 0;
	}

	/** Clicks the home tab's view and builds the screen that it starts, which must be screen. */
	static <T extends Activity> T fromHome(MainActivity main, int view, Class<T> screen) {
		main.findViewById(view).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The started screen is checked against the expected class before building it, so a wrong
		// target fails here with a clear message.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Fragment fragment(MainActivity main, String tag) {
		// Looks a fragment up by its tag constant, giving null while that tab has not yet been
		// added.
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void bottomBarSwitchesTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(fragment(main, IndexFirst.TAG).isVisible());

		main.findViewById(R.id.view_index_my).performClick();
		TestServer.await(() -> fragment(main, IndexMy.TAG) != null);
		assertTrue(fragment(main, IndexMy.TAG).isVisible());
		assertFalse(fragment(main, IndexFirst.TAG).isVisible());
		// The selected tab's label is expected in app_maincolor.
		int selected = main.getResources().getColor(R.color.app_maincolor);
		assertEquals(selected, ((TextView) main.findViewById(R.id.tv_index_my)).getCurrentTextColor());

		main.findViewById(R.id.view_index_first).performClick();
		TestServer.await(() -> fragment(main, IndexFirst.TAG).isVisible());
		assertFalse(fragment(main, IndexMy.TAG).isVisible());
	}

	@Test
	public void homeShowsBannersHotTypesNoticeUnreadAndLawyers() throws Exception {
		// 王律师 is skilled in law type 3 alone: no comma in skilled_in
		JSONObject wang = server.store.member("1");
		// The original skilled_in is kept and put back at the end because the store row is changed
		// in place and shared with later tests.
		String skills = wang.optString("skilled_in");
		wang.put("skilled_in", "3");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager banner = (ViewPager) main.findViewById(R.id.vp_banner);
		final ViewPager hot = (ViewPager) main.findViewById(R.id.vp_hot);
		final ListView lawyers = (ListView) main.findViewById(R.id.lv_lawyer);
		final TextView notice = (TextView) main.findViewById(R.id.tv_notice);
		// Banners, hot types, lawyers, the notice and the unread count load separately, so one
		// await waits for all five before anything is asserted.
		assertTrue(TestServer.await(() -> banner.getAdapter().getCount() > 0 && hot.getChildCount() > 0
				&& lawyers.getAdapter().getCount() > 0 && notice.length() > 0 && IndexFirst.messageUnLookNum > 0));

		assertEquals(server.store.where("banners", "pid", "1").size(), banner.getAdapter().getCount());
		List<JSONObject> notices = server.store.table("notices");
		// The notice line shows the last notice row's title wrapped in 【】.
		assertEquals("【" + notices.get(notices.size() - 1).optString("title") + "】", notice.getText().toString());
		// 点公告打开它的页面
		main.findViewById(R.id.ll_notice).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		// The link is the server base URL, "/" and the notice's url field, and the page fetched
		// from it must contain the notice title.
		assertEquals(server.baseUrl() + "/" + notices.get(notices.size() - 1).optString("url"), web.getStringExtra("link"));
		// A Scanner with delimiter \A returns the whole stream as one token, that is, the full
		// page body.
		String page = new java.util.Scanner(new java.net.URL(web.getStringExtra("link")).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains(notices.get(notices.size() - 1).optString("title")));
		// a new user has read none of the notices
		assertEquals(notices.size(), IndexFirst.messageUnLookNum);
		assertEquals(String.valueOf(notices.size()), ((TextView) main.findViewById(R.id.tv_unlook)).getText().toString());

		List<String> types = new ArrayList<String>();
		for (JSONObject t : server.store.table("law_types")) {
			types.add(t.optString("title"));
		}
		for (int i = 0; i < hot.getChildCount(); i++) {
			assertTrue(types.contains(((TextView) hot.getChildAt(i).findViewById(R.id.tv_name)).getText().toString()));
		}
		List<String> names = new ArrayList<String>();
		for (JSONObject m : server.store.where("members", "utype", "2")) {
			// The list shows names with two tab characters appended, so the expected names carry
			// the same suffix.
			names.add(m.optString("realname") + "\t\t");
		}
		for (int i = 0; i < lawyers.getAdapter().getCount(); i++) {
			View row = lawyers.getAdapter().getView(i, null, lawyers);
			TextView name = (TextView) row.findViewById(R.id.tv_item1);
			assertTrue(names.contains(name.getText().toString()));
			if ("王律师\t\t".equals(name.getText().toString())) {
				// With skilled_in "3" and no comma, the row shows one skill label, iconName[2]:
				// type 3 maps to index 2, then two tabs.
				assertEquals(IndexFirst.iconName[2] + "\t\t", ((TextView) row.findViewById(R.id.tv_item3)).getText().toString());
			}
		}
		wang.put("skilled_in", skills);
	}

	/** The banner page showing title, or null. */
	private static View bannerPage(ViewPager banner, String title) {
		// Only pages the ViewPager has attached as children are searched, so a page not yet
		// created gives null, and callers await until both pages exist.
		for (int i = 0; i < banner.getChildCount(); i++) {
			View page = banner.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.tv_title)).getText().toString())) {
				return page;
			}
		}
		return null;
	}

	@Test
	public void bannersOpenTheirWebPageOrTheirTopicsPK() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager banner = (ViewPager) main.findViewById(R.id.vp_banner);
		// Banner 1 is expected to open a web page and banner 2 a topic, found through its
		// topic_id.
		final JSONObject web = server.store.get("banners", "1");
		final JSONObject topic = server.store.get("banners", "2");
		assertTrue(TestServer.await(() -> bannerPage(banner, web.optString("title")) != null
				&& bannerPage(banner, topic.optString("title")) != null));

		bannerPage(banner, web.optString("title")).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), page.getComponent().getClassName());
		// Web links are built like notice links: base URL, "/" and the banner's weblink field.
		assertEquals(server.baseUrl() + "/" + web.optString("weblink"), page.getStringExtra("link"));
		assertEquals(web.optString("title"), page.getStringExtra("title"));

		bannerPage(banner, topic.optString("title")).performClick();
		final ThemePKActivity pk = Robolectric.buildActivity(ThemePKActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The PK screen loads its topic asynchronously, and idea_pager gets an adapter only once
		// loading is done.
		assertTrue(TestServer.await(() -> pk.idea_pager.getAdapter() != null));
		JSONObject row = server.store.get("forum_topics", topic.optString("topic_id"));
		// The first idea the screen holds must equal the first entry of the topic row's ideas
		// array.
		assertEquals(row.optJSONArray("ideas").optString(0), pk.ideas.get(0));
	}
}
