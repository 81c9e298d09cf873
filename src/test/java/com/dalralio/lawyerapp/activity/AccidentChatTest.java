/*
 * Signs in a new member on the stub server, saves a last location in preferences, and opens the
 * accident chat from home through the traffic screen. An empty send must be refused with a toast.
 * Typed text must reach the server's accident_messages table. A quick reply picked in
 * QuickReplyActivity must come back and be sent as the first stored reply's title. The chat list
 * must end as its first page plus the two sent messages.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.MainActivityTest.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.ChatMessage;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.utils.PrefsHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 交通爆料（事故群聊）：定位替身没有定位，用上次存下的位置收发消息；快捷回复选一条即发出。 */
@RunWith(RobolectricTestRunner.class)
public class AccidentChatTest {

	@Test
	public void sendTypedTextAndAQuickReplyFromTheLastSavedLocation() throws Exception {
		StubServer server = TestServer.start();
		// 136 followed by nine digits: nanoTime modulo 100000000 plus 100000000 lies in
		// 100000000..199999999, so a remainder of 42 gives 136100000042 and runs rarely collide.
		JSONObject m = server.store.addMember("136" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		TestServer.signIn(m, "0");
		// 上次定位成功时存下的位置（定位替身这次给不出）
		PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
		prefs.putValue("latitude", "113.34052");
		prefs.putValue("longitude", "23.13756");
		prefs.putValue("address", "广州市天河区");
		// Counted before the screen opens; the test expects the first page to hold at most ten, so
		// 25 stored shows 10 and 3 stored shows 3.
		final int before = server.store.table("accident_messages").size();
		final int shown = Math.min(10, before);

		JiaoTongActivity traffic = fromHome(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.view_jiaotong, JiaoTongActivity.class);
		traffic.findViewById(R.id.view_baoliao).performClick();
		final ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class,
				shadowOf(traffic).getNextStartedActivity()).setup().get();
		assertTrue(TestServer.await(() -> chat.chatList.size() == shown));

		// Pressed while the field is empty: only the toast appears, and nothing is sent.
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.chat_content)).setText("天河路口两车追尾，请绕行");
		chat.findViewById(R.id.chat_send).performClick();
		assertTrue(TestServer.await(() -> server.store.table("accident_messages").size() == before + 1));
		List<JSONObject> sent = server.store.table("accident_messages");
		assertEquals("天河路口两车追尾，请绕行", sent.get(sent.size() - 1).optString("content"));

		chat.findViewById(R.id.view_kuaijie).performClick();
		ShadowActivity.IntentForResult toQuick = shadowOf(chat).getNextStartedActivityForResult();
		// The chat opens the quick-reply screen for a result with request code 52; that result is
		// routed back by hand below.
		assertEquals(52, toQuick.requestCode);
		final QuickReplyActivity quick = Robolectric.buildActivity(QuickReplyActivity.class, toQuick.intent).setup().get();
		assertTrue(TestServer.await(() -> quick.dataList.size() == server.store.table("quick_replies").size()));
		ListView lv = quick.pull_lv.getRefreshableView();
		// The pull-to-refresh list has header views, so the first data row comes after them.
		int position = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		// The two activities are built separately, so the quick screen's result code and intent
		// are handed to the chat explicitly.
		shadowOf(chat).receiveResult(toQuick.intent, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
		assertTrue(TestServer.await(() -> server.store.table("accident_messages").size() == before + 2));
		// Index before + 1 is the second message sent, which must carry the first quick reply's
		// title.
		assertEquals(server.store.table("quick_replies").get(0).optString("title"),
				server.store.table("accident_messages").get(before + 1).optString("content"));
		assertTrue(TestServer.await(() -> chat.chatList.size() == shown + 2));
		// 自己发的消息在右边，别人的在左边
		for (Object o : chat.chatList) {
			ChatMessage message = (ChatMessage) o;
			// isMine must be true exactly when the message uid is the signed-in member's uid.
			assertEquals(m.optString("uid").equals(message.getUid()), message.isMine());
		}
		// Ensures the loop saw at least one own message, not only that none were wrongly marked.
		assertTrue(chat.chatList.stream().anyMatch(o -> ((ChatMessage) o).isMine()));
	}
}
