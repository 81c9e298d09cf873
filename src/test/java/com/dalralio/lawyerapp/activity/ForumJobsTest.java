/*
 * Forum flows against the stub server; each test starts with a freshly added member signed in and
 * check-in status set to unsigned. The main test walks through check-in, posting with a camera
 * photo, and finding the post by search. It then likes, collects and replies on the post's page.
 * Other tests report a sticky post and list a member's own posts, replies and collections, also
 * after the screen is rebuilt. One test lets a load fail after its screen is gone, and the last
 * lists a topic's winners. row and header build list item views from the adapter, which is how the
 * tests reach views inside list headers.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.model.DiscussionModel;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 讨论区：签到，发帖（带图），搜到新帖，进帖子点赞、收藏、回复；举报帖子。 */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
	private StubServer server;
	private JSONObject member;

	@Before
	public void signIn() throws Exception {
		server = TestServer.start();
		member = server.store.addMember("136" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		UserInfo user = TestServer.signIn(member, "0");
		// The check-in test expects the button to start in the unsigned state, so the user model
		// is set that way locally.
		user.setSignStatus("未签到");
	}

	/** The list item or list header holding a view with this id. */
	private static View row(ListView lv, int position, int id) {
		// Asks the list's adapter for the view at position, counting headers first, and returns
		// its child with the id or null.
		return lv.getAdapter().getView(position, null, lv).findViewById(id);
	}

	/**
	 * Tries each header position in turn and returns the first view that has the id, or null when
	 * no header has it. Header positions yield the list's own header views, so a view found here
	 * keeps updating as data arrives.
	 */
	private static View header(ListView lv, int id) {
		for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
			View v = row(lv, i, id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void signInPostWithPictureThenLikeCollectAndReply() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.view_index_discussion).performClick();
		// The discussion page appears after the tab click, so the test waits until its post button
		// exists.
		assertTrue(TestServer.await(() -> main.findViewById(R.id.view_fabu) != null));
		final TextView sign = (TextView) main.findViewById(R.id.tv_qiandao);
		// The post button's parent is the page that holds the forum's pull-to-refresh list.
		final View page = (View) main.findViewById(R.id.view_fabu).getParent();
		final ListView lv = ((PullToRefreshListView) page.findViewById(R.id.pull_lv)).getRefreshableView();
		// The first load shows at most ten posts of type 1, so the expected row count, which
		// excludes headers and footers, is the smaller of ten and the stored count. For example,
		// 14 stored posts give 10 rows.
		final int before = Math.min(10, server.store.where("forum_posts", "typeid", "1").size());
		assertTrue(TestServer.await(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == before));
		// 话题、主题PK、头像、发帖、搜索都有大小（字或图在其中）；点主题PK翻到第二页
		for (int id : new int[] { R.id.view_top1, R.id.view_top2, R.id.view_user_heard, R.id.view_fabu, R.id.view_search }) {
			assertTrue(main.findViewById(id).getHeight() > 0);
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.computer_viewpager);
		main.findViewById(R.id.view_top2).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.view_top1).performClick();
		assertEquals(0, pager.getCurrentItem());

		// 签到一次得积分，按钮变为已签
		sign.performClick();
		// Check-in leaves exactly one integral_flow row for the member and disables the button.
		assertTrue(TestServer.await(() -> "已签".equals(sign.getText().toString())));
		assertFalse(sign.isEnabled());
		assertEquals(1, server.store.where("integral_flow", "uid", member.optString("uid")).size());

		// 发帖：拍一张照片，上传后随帖子发出
		main.findViewById(R.id.view_fabu).performClick();
		ShadowActivity.IntentForResult toPost = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(50, toPost.requestCode);
		PostTopicActivity post = Robolectric.buildActivity(PostTopicActivity.class, toPost.intent).setup().get();
		((EditText) post.findViewById(R.id.ed_title)).setText("邻居噪音扰民如何维权");
		((EditText) post.findViewById(R.id.ed_msg)).setText("楼上每晚装修到十二点，可以怎么办？");
		post.findViewById(R.id.iv_add).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.btn_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(12, camera.requestCode);
		// The camera writes to the path the post screen chose beforehand. The test therefore
		// creates that folder and a small JPEG there, then returns RESULT_OK with no data intent.
		File shot = new File(post.cameraPathTs);
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(post).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The screen reacts to the returned photo by showing iv_num1.
		assertEquals(View.VISIBLE, post.findViewById(R.id.iv_num1).getVisibility());

		post.findViewById(R.id.tv_fabiao).performClick();
		assertTrue(TestServer.await(post::isFinishing));
		assertEquals(100, shadowOf(post).getResultCode());
		// The newest stored post is the last row. Its image field is a JSON string whose images
		// array holds the one upload.
		List<JSONObject> posts = server.store.table("forum_posts");
		JSONObject added = posts.get(posts.size() - 1);
		assertEquals(member.optString("uid"), added.optString("uid"));
		assertEquals(1, new JSONObject(added.optString("image")).getJSONArray("images").length());
		// 发帖返回后论坛列表重新加载，新帖列在置顶帖之后的最上面
		shadowOf(main).receiveResult(toPost.intent, 100, null);
		// Headers plus sticky posts give the index of the first ordinary post; one header and two
		// sticky posts put the new post at index 3. Waiting also for the refresh to end avoids
		// reading the old list.
		final int sticky = lv.getHeaderViewsCount() + server.store.where("forum_posts", "is_stick", "1").size();
		assertTrue(TestServer.await(() -> !((PullToRefreshListView) page.findViewById(R.id.pull_lv)).isRefreshing()
				&& added.optString("id").equals(((DiscussionModel) lv.getAdapter().getItem(sticky)).getPostId())));

		// 搜索新帖的标题，从结果进帖子
		main.findViewById(R.id.view_search).performClick();
		SearchPostActivity search = Robolectric.buildActivity(SearchPostActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The query has surrounding spaces and is fired by the keyboard's search action rather
		// than a button.
		search.et_content.setText(" 噪音扰民 ");
		search.et_content.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView found = search.pull_lv.getRefreshableView();
		assertTrue(TestServer.await(() -> search.dataList.size() == 1));
		assertEquals(added.optString("id"), ((DiscussionModel) search.dataList.get(0)).getPostId());
		// Data rows start after the headers; clicking the row's body_layout opens the post detail
		// for result.
		row(found, found.getHeaderViewsCount(), R.id.body_layout).performClick();
		Intent toDetail = shadowOf(search).getNextStartedActivityForResult().intent;

		// 帖子详情：标题、图片，点赞、收藏、回复都记到服务器，计数随之变化
		DiscussionContentActivity detail = Robolectric.buildActivity(DiscussionContentActivity.class, toDetail).setup().get();
		final ListView replies = detail.mPullToRefreshListView.getRefreshableView();
		final TextView title = (TextView) header(replies, R.id.content_title);
		assertTrue(TestServer.await(() -> "邻居噪音扰民如何维权".equals(title.getText().toString())));
		// The single uploaded picture appears as one child of the header's image strip.
		assertEquals(1, ((android.view.ViewGroup) header(replies, R.id.layout_imgs)).getChildCount());

		// Each tap is sent to the server; the header counter is looked up again on every poll
		// until it shows 1.
		detail.ll_item3.performClick();
		assertTrue(TestServer.await(() -> "1".equals(((TextView) header(replies, R.id.tv_num3)).getText().toString())));
		detail.ll_item4.performClick();
		assertTrue(TestServer.await(() -> "1".equals(((TextView) header(replies, R.id.tv_num4)).getText().toString())));

		((EditText) detail.findViewById(R.id.replymsg)).setText("可以先找物业协调");
		detail.findViewById(R.id.toreply).performClick();
		assertTrue(TestServer.await(() -> detail.list.size() == 1));
		// The header's reply count and the forum_replies table both show exactly one reply.
		assertEquals("1", ((TextView) header(replies, R.id.tv_num2)).getText().toString());
		assertEquals(1, server.store.where("forum_replies", "post_id", added.optString("id")).size());
	}

	@Test
	public void aPostIsReportedFromItsPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.view_index_discussion).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.view_fabu) != null));
		final View page = (View) main.findViewById(R.id.view_fabu).getParent();
		final ListView lv = ((PullToRefreshListView) page.findViewById(R.id.pull_lv)).getRefreshableView();
		assertTrue(TestServer.await(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() > 0));
		// 第一行是置顶帖
		row(lv, lv.getHeaderViewsCount(), R.id.top_layout).performClick();
		Intent toDetail = shadowOf(main).getNextStartedActivityForResult().intent;
		String postId = ((DiscussionModel) toDetail.getSerializableExtra("discussionmodel")).getPostId();

		DiscussionContentActivity detail = Robolectric.buildActivity(DiscussionContentActivity.class, toDetail).setup().get();
		detail.findViewById(R.id.tv_report).performClick();
		assertTrue(TestServer.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject report = server.store.find("forum_reports", "uid", member.optString("uid"));
		assertEquals(postId, report.optString("post_id"));
		// The report row ties this member to the post with report_type 1.
		assertEquals("1", report.optString("report_type"));
	}

	@Test
	public void myPostsRepliesAndCollectionsEachListTheirOwn() throws Exception {
		String uid = member.optString("uid");
		// Seeds one post by the member, one reply on post 2 and one forum_likes row of type 2 on
		// post 1. Each "my" tab below is expected to list exactly its one row.
		server.store.insert("forum_posts", new JSONObject().put("typeid", "1").put("topicid", "").put("uid", uid)
				.put("title", "物业费可以拒交吗").put("content", "小区电梯常年坏").put("image", "").put("creat_time", "2016-07-01 09:00:00"));
		server.store.insert("forum_replies", new JSONObject().put("post_id", "2").put("uid", uid).put("content", "可以申请仲裁")
				.put("creat_time", "2016-07-01 10:00:00"));
		server.store.insert("forum_likes", new JSONObject().put("post_id", "1").put("uid", uid).put("type", "2")
				.put("creat_time", "2016-07-01 11:00:00"));

		MyDiscussionActivity mine = Robolectric.buildActivity(MyDiscussionActivity.class).setup().get();
		FragmentListPagerAdapter pages = (FragmentListPagerAdapter) mine.computer_viewpager.getAdapter();
		// Posts and replies are pager pages 0 and 1; the collections page at index 2 is checked
		// after its tab tv_tip3 is tapped.
		final MyDiscussionFragment posts = (MyDiscussionFragment) pages.getItem(0);
		final MyDisCommendFragment replies = (MyDisCommendFragment) pages.getItem(1);
		assertTrue(TestServer.await(() -> posts.dataList != null && posts.dataList.size() == 1
				&& replies.dataList != null && replies.dataList.size() == 1));
		assertEquals("物业费可以拒交吗", ((DiscussionModel) posts.dataList.get(0)).getTitle());
		assertEquals("2", ((DiscussionModel) replies.dataList.get(0)).getPostId());
		mine.findViewById(R.id.tv_tip3).performClick();
		final MyDisCollectionFragment collected = (MyDisCollectionFragment) pages.getItem(2);
		assertTrue(TestServer.await(() -> collected.dataListCollect != null && collected.dataListCollect.size() == 1));
		assertEquals("1", ((DiscussionModel) collected.dataListCollect.get(0)).getPostId());

		// the system rebuilds the screen (e.g. on rotation): the restored pages list the same posts
		MyDiscussionActivity rebuilt = Robolectric.buildActivity(MyDiscussionActivity.class).setup().recreate().get();
		// The rebuilt fragment is found by the tag FragmentPagerAdapter gives each page:
		// android:switcher: followed by the pager id and the position.
		final MyDiscussionFragment restored = (MyDiscussionFragment) rebuilt.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.computer_viewpager + ":0");
		assertTrue(TestServer.await(() -> restored.dataList != null && restored.dataList.size() == 1));
	}

	@Test
	public void myPostsFailingAfterTheScreenIsLeftLeaveTheAppRunning() throws Exception {
		// a server that fails each request once the screen has been left
		final CountDownLatch left = new CountDownLatch(1);
		// Binds to a free loopback port and holds every request until the latch opens, then
		// answers 500 with no body.
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		down.createContext("/", ex -> {
			try {
				left.await();
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		down.start();
		// The lawyerapp.server property is pointed at this server before the screen is built.
		System.setProperty("lawyerapp.server", "http://127.0.0.1:" + down.getAddress().getPort());
		try {
			ActivityController<MyDiscussionActivity> mine = Robolectric.buildActivity(MyDiscussionActivity.class).setup();
			final MyDiscussionFragment posts = (MyDiscussionFragment) ((FragmentListPagerAdapter) mine.get().computer_viewpager.getAdapter()).getItem(0);
			// The screen is paused, stopped and destroyed while its load is still held, and only
			// then is the failure released.
			mine.pause().stop().destroy();
			left.countDown();
			// The fragment must still handle the late failure, ending with iv_loading gone.
			assertTrue(TestServer.await(() -> posts.loadView.findViewById(R.id.iv_loading).getVisibility() == View.GONE));
		} finally {
			down.stop(0);
			// The failing server is stopped and TestServer.start is called again, so later tests
			// run against the stub server even when the assertion fails.
			TestServer.start();
		}
	}

	@Test
	public void endedTopicListsItsWinnersFromThoseWhoPosted() throws Exception {
		MyDiscussionActivity host = Robolectric.buildActivity(MyDiscussionActivity.class).setup().get();
		ActivityLauncher.startWinningList(host, "1");
		final WinningListActivity winners = Robolectric.buildActivity(WinningListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		assertTrue(TestServer.await(() -> winners.dataList.size() == 1));
		// Opening the list for topic 1 leaves exactly one winner row, for uid 3.
		assertEquals(1, server.store.where("forum_winners", "topic_id", "1").size());
		assertEquals("3", server.store.where("forum_winners", "topic_id", "1").get(0).optString("uid"));
	}
}
