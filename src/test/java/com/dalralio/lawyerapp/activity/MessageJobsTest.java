/*
 * Drives a member from the home screen to the message centre's news page and checks the unread
 * counter that the home tab keeps in the static field `IndexFirst.messageUnLookNum`. The counter
 * is reset first, then awaited until it equals the number of notices in the stub store. The test
 * opens the first news row and waits for both the counter and that row's look state to change. It
 * also checks that the server recorded exactly one read for this member. Opening the same row
 * again must leave the counter and the read count as they are.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.model.InfoItem;
import com.dalralio.lawyerapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 消息中心：首页未读数，进新闻页打开一条未读消息后记为已读，未读数随之减一；已读的再打开不再上报。 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	@Test
	public void openingAnUnreadNewsLowersTheUnreadCount() throws Exception {
		StubServer server = TestServer.start();
		// A fresh phone number gives each run its own member. For a non-negative nanoTime of
		// 123456789012, the remainder is 56789012 and the sum is 156789012, so the phone is
		// "134156789012".
		JSONObject m = server.store.addMember("134" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		TestServer.signIn(m, "0");
		// The counter is static, so it is zeroed here before the activity starts polling. The
		// await below can then only pass on a value this run's poll reported.
		IndexFirst.messageUnLookNum = 0;
		// A new member has read nothing, so every notice counts as unread. This size is both the
		// expected unread count and the expected length of the news list.
		final int notices = server.store.table("notices").size();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestServer.await(() -> IndexFirst.messageUnLookNum == notices));
		main.findViewById(R.id.view_message).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CenterInfoActivity2.class.getName(), next.getComponent().getClassName());

		CenterInfoActivity2 center = Robolectric.buildActivity(CenterInfoActivity2.class, next).setup().get();
		// The message centre must open on page 1, the page whose fragment is fetched from the
		// adapter just below.
		assertEquals(1, center.computer_viewpager.getCurrentItem());
		final CenterInfoNewFragment news = (CenterInfoNewFragment) ((FragmentListPagerAdapter) center.computer_viewpager.getAdapter()).getItem(1);
		assertTrue(TestServer.await(() -> news.dataList.size() == notices));
		InfoItem first = (InfoItem) news.dataList.get(0);
		assertEquals("0", first.getLookState());

		ListView list = news.pull_lv.getRefreshableView();
		// The pull-to-refresh list puts header rows in front, so the first data row's list
		// position equals the header count. With one header, position is 1 and it maps to dataList
		// item 0.
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent web = shadowOf(center).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("新闻", web.getStringExtra("title"));
		// the home tab's own unread poll may lower the count before the read mark's answer arrives
		assertTrue(TestServer.await(() -> IndexFirst.messageUnLookNum == notices - 1
				&& "1".equals(((InfoItem) news.dataList.get(0)).getLookState())));
		// Exactly one row in "reads" for this member shows that the open was reported once.
		assertEquals(1, server.store.where("reads", "uid", m.optString("uid")).size());

		// 已读的再打开：不再上报，未读数不变
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		// There is nothing to wait for when nothing should change, so the main looper is idled ten
		// times with 50 ms sleeps, about half a second. This lets any late report or count refresh
		// land before the unchanged values are asserted.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(notices - 1, IndexFirst.messageUnLookNum);
		assertEquals(1, server.store.where("reads", "uid", m.optString("uid")).size());
	}
}
