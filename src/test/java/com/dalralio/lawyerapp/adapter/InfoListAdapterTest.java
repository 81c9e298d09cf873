/*
 * Checks that the message centre lists a member's messages and clears the unread mark of a message
 * once it is opened. A stub server is started with a member, whose token is set on the app's user
 * so requests are made as that member. The list is read through its adapter, which is unwrapped
 * from the header wrapper the pull-to-refresh view may add. Rows are built by calling getView
 * directly, and opening a message goes through the list's item click.
 */
package com.dalralio.lawyerapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.activity.CenterInfoActivity;
import com.dalralio.lawyerapp.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message centre lists the member's messages, unread ones marked until opened. */
@RunWith(RobolectricTestRunner.class)
public class InfoListAdapterTest {

	@Test
	public void messageRowsShowTitleAndUnreadMarkUntilOpened() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("135" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		// Sets only the token on the existing app user and marks the session as logged in, which
		// is enough for the message request.
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);

		CenterInfoActivity screen = Robolectric.buildActivity(CenterInfoActivity.class,
				new Intent().putExtra("type", CenterInfoActivity.FROM_USER_TYPE)).setup().get();
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_lv)).getRefreshableView();
		ListAdapter shown = list.getAdapter();
		// The pull-to-refresh view may add header rows and wrap the adapter, so the test unwraps
		// it to reach InfoListAdapter.
		final InfoListAdapter adapter = (InfoListAdapter) (shown instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
		// The stub seeds two notices for the member.
		assertTrue(TestServer.await(() -> adapter.getCount() == 2));

		// The seeded notices, newest first, both unread.
		View row = adapter.getView(0, null, list);
		assertEquals("服务时间调整", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_unread).getVisibility());

		// List positions count header rows first, so this position is the first message, index 0
		// in the adapter.
		int position = list.getHeaderViewsCount();
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		// Only the opened message loses its mark; the second notice stays unread.
		assertTrue(TestServer.await(() -> adapter.getView(0, null, list).findViewById(R.id.iv_unread).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.iv_unread).getVisibility());
	}
}
