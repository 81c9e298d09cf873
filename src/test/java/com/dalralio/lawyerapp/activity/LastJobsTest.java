/*
 * Runs two lawyer flows against a stub server that is started before each test. In the first, the
 * profile opens the field picker for result, preselected from the user's skilled-in ids; the
 * toggled choice comes back as an extra, and saving the profile sends it to the server and to the
 * local user. In the second, the discussion screen's first pager fragment loads the hot posts, and
 * the test checks their order and how one row is drawn.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.signInLawyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.model.FilterItem;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The lawyer's fields of practice chosen from the profile, and the lawyers' hot posts. */
@RunWith(RobolectricTestRunner.class)
public class LastJobsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server, so store counts such as the law types and forum posts are
		// read from it and never hard-coded.
		server = TestServer.start();
	}

	@Test
	public void chosenFieldsGoBackToTheProfileAndAreSavedWithIt() throws Exception {
		JSONObject lawyer = signInLawyer(server);
		// Ids "1,3" should preselect grid positions 0 and 2, which is what the selection checks
		// that follow expect.
		MyApplication.getInstance().getUser().setSkilledIn("1,3");
		final IndexLawyerInfoActivity info = Robolectric.buildActivity(IndexLawyerInfoActivity.class).setup().get();
		info.findViewById(R.id.ll_info_goodat).performClick();
		ShadowActivity.IntentForResult toField = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(1, toField.requestCode);

		GoodFieldActivity field = Robolectric.buildActivity(GoodFieldActivity.class, toField.intent).setup().get();
		final GridView grid = (GridView) field.findViewById(R.id.grid);
		// Only top-level types (pid "0") appear in the grid, so the expected count is taken from
		// the store.
		final int types = server.store.where("law_types", "pid", "0").size();
		assertTrue(TestServer.await(() -> grid.getAdapter().getCount() == types));
		FilterItem second = (FilterItem) grid.getAdapter().getItem(1);
		assertEquals("合同纠纷", second.getSubtitle());
		assertTrue(((FilterItem) grid.getAdapter().getItem(0)).isSelected());
		assertFalse(second.isSelected());
		assertTrue(((FilterItem) grid.getAdapter().getItem(2)).isSelected());

		// Selecting position 1 and then clearing position 0 turns the selection {1,3} into {2,3},
		// which gives the "2,3" checked after saving.
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		field.findViewById(R.id.tv_info_save).performClick();
		assertTrue(field.isFinishing());
		// The picker returns with code 7 and the ids in "strField"; both are handed to the profile
		// below.
		assertEquals(7, shadowOf(field).getResultCode());
		assertEquals("2,3", shadowOf(field).getResultIntent().getStringExtra("strField"));

		shadowOf(info).receiveResult(toField.intent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
		info.findViewById(R.id.tv_info_save).performClick();
		assertTrue(TestServer.await(info::isFinishing));
		assertEquals("2,3", lawyer.optString("skilled_in"));
		// The server stores the choice twice, as the comma string and as a JSON array of ids.
		assertEquals("[\"2\",\"3\"]", lawyer.optJSONArray("law_types").toString());
		assertEquals("2,3", MyApplication.getInstance().getUser().getSkilledIn());
	}

	@Test
	public void hotPostsListTheServersPostsWithTheNewestAfterTheStickyOne() throws Exception {
		JSONObject lawyer = signInLawyer(server);
		server.store.insert("forum_posts", Api.obj("typeid", "1", "topicid", "", "uid", lawyer.optString("uid"),
				"title", "工伤认定的时限", "content", "应在事故发生之日起三十日内申请。", "image", "",
				"is_stick", "0", "is_jinghua", "0", "view_number", 0, "creat_time", "2016-07-02 09:00:00"));
		// A plain host activity is enough, because the launcher only needs some Activity to start
		// the discussion screen from.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.startLawyerDiscuss(host);
		LawyerDiscussActivity discuss = Robolectric.buildActivity(LawyerDiscussActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();

		// FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
		// so this finds the fragment at page 0.
		final String tag = "android:switcher:" + R.id.computer_viewpager + ":0";
		assertTrue(TestServer.await(() -> discuss.getSupportFragmentManager().findFragmentByTag(tag) != null));
		final DiscussionFragment2 hot = (DiscussionFragment2) discuss.getSupportFragmentManager().findFragmentByTag(tag);
		// One page holds at most 10 posts, so the expected size is the smaller of 10 and the
		// number of stored type-1 posts.
		final int held = Math.min(10, server.store.where("forum_posts", "typeid", "1").size());
		assertTrue(TestServer.await(() -> hot.dataList.size() == held));
		List<?> posts = hot.dataList;
		// Post "1", assumed to be the sticky seed, comes first, and the new post inserted above
		// follows it at index 1.
		assertEquals("1", ((DiscussionModel) posts.get(0)).getPostId());
		assertEquals("工伤认定的时限", ((DiscussionModel) posts.get(1)).getTitle());
		ListView lv = hot.pull_lv.getRefreshableView();
		// List positions include header views, so the second post is at header count + 1.
		TextView title = (TextView) lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv).findViewById(R.id.tv_title);
		assertEquals("工伤认定的时限", title.getText().toString());
	}
}
