/*
 * Covers comment lists, using a fresh stub server and a blank host activity for each test. The
 * lawyer with uid 1 opens all comments and then the newest one's detail. A new member who is not a
 * lawyer sees the not-found tip. A member opens a topic PK page, posts a reply and opens the
 * winners list. started takes the next intent the given activity launched, checks its target class
 * and builds that activity, which is how each test moves between screens.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.Contact;
import com.dalralio.lawyerapp.model.Reply;
import com.dalralio.lawyerapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 评论类列表：律师的全部评价与评价详情，话题PK页的观点、回复和回复框。 */
@RunWith(RobolectricTestRunner.class)
public class CommentListsTest {
	private StubServer server;
	private Activity host;

	@Before
	public void start() throws Exception {
		server = TestServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void lawyerReadsAllCommentsAndOpensOne() throws Exception {
		JSONObject lawyer = server.store.member("1");
		TestServer.signIn(lawyer, "1");
		// count is read before launch so the list size can be matched exactly. The last stored
		// comment is taken as the newest and given law_type 2, whose display name the detail must
		// show.
		int count = server.store.where("comments", "lawyer_uid", "1").size();
		JSONObject newest = server.store.where("comments", "lawyer_uid", "1").get(count - 1);
		newest.put("law_type", "2");
		ActivityLauncher.startAllComment(host);
		AllCommentActivity all = started(host, AllCommentActivity.class);
		assertTrue(TestServer.await(() -> all.dataList.size() == count));
		assertTrue(((TextView) all.findViewById(R.id.tv_count)).getText().toString().startsWith("好评" + count));

		// 最新的一条在前；点开看详情：星级是这条评价的，法律领域显示名称
		all.adapter.getView(0, null, null).performClick();
		// Tapping row 0 must open the newest comment, so its content and patient_star rating are
		// compared with that stored row.
		CommentDeatailActivity detail = started(all, CommentDeatailActivity.class);
		assertEquals(newest.optString("content"), ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("好评", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
		assertEquals(newest.optDouble("patient_star"), ((RatingBar) detail.findViewById(R.id.rb_naixin)).getRating(), 0.01);
		assertEquals("商事", ((TextView) detail.findViewById(R.id.tv_law_type)).getText().toString());
	}

	@Test
	public void memberWhoIsNotALawyerIsTold() throws Exception {
		// A freshly added member has no lawyer entry, so the list shows a tip on its load view
		// instead of rows.
		TestServer.signIn(server.store.addMember("136" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1"), "0");
		ActivityLauncher.startAllComment(host);
		AllCommentActivity all = started(host, AllCommentActivity.class);
		TextView tip = (TextView) all.loadView.findViewById(R.id.tv_tip);
		assertTrue(TestServer.await(() -> "律师不存在".equals(tip.getText().toString())));
	}

	@Test
	public void topicPkShowsBothSidesAndTakesAReply() throws Exception {
		TestServer.signIn(server.store.addMember("139" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1"), "0");
		JSONObject row = server.store.get("forum_topics", "2");
		// The topic travels as a Contact whose name holds the topic id and whose remark holds the
		// title of forum_topics row 2.
		Contact topic = new Contact();
		topic.setName("2");
		topic.setRemark(row.optString("title"));
		ActivityLauncher.startThemePK(host, topic);
		ThemePKActivity pk = started(host, ThemePKActivity.class);
		// The pager adapter is set only after the topic loads, so its presence marks the page as
		// ready.
		assertTrue(TestServer.await(() -> pk.idea_pager.getAdapter() != null));
		assertEquals(row.optJSONArray("ideas").optString(1), pk.ideas.get(1));

		((EditText) pk.findViewById(R.id.replymsg)).setText("共同生活不满一年的应当返还");
		pk.findViewById(R.id.toreply).performClick();
		// The reply joins the page's list once the server accepts it, and the assertion expects it
		// to be the only entry.
		assertTrue(TestServer.await(() -> pk.list.size() == 1));
		assertEquals("共同生活不满一年的应当返还", ((Reply) pk.list.get(0)).getMessage());

		pk.findViewById(R.id.tv_winning).performClick();
		Intent winners = shadowOf(pk).getNextStartedActivity();
		assertEquals(WinningListActivity.class.getName(), winners.getComponent().getClassName());
		// The winners screen is opened with the same topic id.
		assertEquals("2", winners.getStringExtra("id"));
	}
}
