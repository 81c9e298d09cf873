/*
 * Covers two parts of the app: the member's consult tab with its grid of law types, and the lawyer
 * workbench's phone and entrustment order lists. For the lawyer tests, an order is created through
 * `LawyerMainActivityTest`'s helpers and then edited in the store before the activity starts.
 * `workbench` switches to the order tab and waits until the pager's fragment for the wanted page
 * exists and lists that order. `tap` then finds the order's row with `row` and clicks it,
 * returning the detail intent. Each detail activity is built from that intent, and its fields are
 * awaited because they fill in asynchronously.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.order;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.phone;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.signInLawyer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.CaseRecord;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The consult tab's law types, and the lawyer's phone and entrustment order details opened from the workbench. */
@RunWith(RobolectricTestRunner.class)
public class MoreOrderJobsTest {
	/**
	 * Each test starts its own stub server in `setUp`, so store edits made by one test are not
	 * seen by the next.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@Test
	public void consultTabListsTheLawTypesAndATapAsksForThatType() throws Exception {
		JSONObject m = server.store.addMember(phone("137"), "123456", "1");
		TestServer.signIn(m, "0");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The consult tab's grid is inflated only after the tab is shown. The await therefore
		// checks that the view exists before reading its adapter count.
		main.findViewById(R.id.view_index_counsel).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.grid) != null
				&& ((GridView) main.findViewById(R.id.grid)).getAdapter().getCount() > 0));
		GridView grid = (GridView) main.findViewById(R.id.grid);
		// Cell 1 is the second law type. The asserts expect its title "合同纠纷" and, after the tap,
		// the id "2" passed as zixunId.
		View cell = grid.getAdapter().getView(1, null, grid);
		TextView title = (TextView) cell.findViewById(R.id.tv_title);
		assertEquals("合同纠纷", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		cell.findViewById(R.id.ll_parent).performClick();
		// The start is read from the application's shadow, which records activity starts made from
		// any context, not only from main.
		Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LayerSubmitOrderActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("2", ask.getStringExtra("zixunId"));
		assertEquals("合同纠纷", ask.getStringExtra("zixunTypeName"));
	}

	/** The workbench's order list page (0 phone, 2 entrustment), once it shows order o. */
	private ListView workbench(LawyerMainActivity main, int index, JSONObject o) throws Exception {
		main.findViewById(R.id.view_index_order).performClick();
		// This is the tag `FragmentPagerAdapter` gives its fragments: "android:switcher:<pager
		// id>:<position>". For index 2 it ends in ":2", the entrustment page.
		String tag = "android:switcher:" + R.id.computer_viewpager + ":" + index;
		assertTrue(TestServer.await(() -> {
			// Idling the looper for 50 ms on each poll lets the pager's posted fragment
			// transactions run, so the page fragment and its view can appear.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null;
		}));
		Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
		ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_lv)).getRefreshableView();
		// The page loads its orders asynchronously, so the test waits until order o's row shows
		// up.
		assertTrue(TestServer.await(() -> row(list, o) >= 0));
		return list;
	}

	/**
	 * Does a linear scan matching each `CaseRecord`'s case number against the order's "id". Items
	 * of other types are skipped. The result is -1 when the adapter is null or no row matches.
	 */
	private static int row(ListView list, JSONObject o) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof CaseRecord && ((CaseRecord) a.getItem(i)).getCaseNo().equals(o.optString("id"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clicks with a null view at the row found for o. The click starts the detail screen, whose
	 * intent is popped from main's shadow and returned.
	 */
	private static Intent tap(LawyerMainActivity main, ListView list, JSONObject o) {
		int i = row(list, o);
		list.performItemClick(null, i, list.getAdapter().getItemId(i));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void servedPhoneOrderOpensItsDetailWithTheFeedbackLocked() throws Exception {
		JSONObject lawyer = signInLawyer(server);
		// An order of kind "1" is the one expected on workbench page 0 below. Status, lawyer and
		// feedback are set afterwards so the list and the detail show it as served by this lawyer.
		JSONObject o = order(server, server.store.addMember(phone("135"), "123456", "1"), "1", Api.nowSeconds());
		Api.put(o, "status", "3");
		Api.put(o, "lawyer_uid", lawyer.optString("uid"));
		Api.put(o, "feedback", Api.obj("advisory", "劳动仲裁", "legal_basis", "劳动合同法", "proposal", "申请仲裁"));

		LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		Intent toDetail = tap(main, workbench(main, 0, o), o);
		assertEquals(PhoneOrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		PhoneOrderDetailActivity detail = Robolectric.buildActivity(PhoneOrderDetailActivity.class, toDetail).setup().get();
		TextView number = (TextView) detail.findViewById(R.id.tv_number);
		// The detail fetches the order after it starts, so the test waits for the order number to
		// be filled before comparing text.
		assertTrue(TestServer.await(() -> number.length() > 0));
		assertEquals(o.optString("order_no"), number.getText().toString());
		assertEquals("咨询类型：劳动争议", detail.tv_info1.getText().toString());
		assertEquals("订单详情", detail.tv_title.getText().toString());
		// The feedback's "proposal" value shows in the third return field. With feedback present,
		// the first field must be disabled.
		assertEquals("申请仲裁", detail.et_return3.getText().toString());
		assertFalse(detail.et_return1.isEnabled());
	}

	@Test
	public void chosenEntrustmentOpensItsDetailForFeedback() throws Exception {
		JSONObject lawyer = signInLawyer(server);
		// An order of kind "2" is expected on workbench page 2. Its "real_amount" is what the
		// detail shows as the quoted price.
		JSONObject o = order(server, server.store.addMember(phone("135"), "123456", "1"), "2", Api.nowSeconds());
		Api.put(o, "status", "2");
		Api.put(o, "real_amount", "500.00");
		Api.put(o, "lawyer_uid", lawyer.optString("uid"));

		LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		Intent toDetail = tap(main, workbench(main, 2, o), o);
		assertEquals(WeituoOrderDetail.class.getName(), toDetail.getComponent().getClassName());
		WeituoOrderDetail detail = Robolectric.buildActivity(WeituoOrderDetail.class, toDetail).setup().get();
		assertTrue(TestServer.await(() -> detail.baojia.length() > 0));
		assertEquals("500.00", detail.baojia.getText().toString());
		assertEquals("(律师约谈)", detail.tv_type.getText().toString());
		assertTrue(detail.tv_detail.getText().toString().contains("见面地点：广州市天河区"));
		assertEquals("订单反馈", detail.tv_title.getText().toString());
		// Unlike the served phone order, this entrustment detail leaves its feedback box enabled.
		assertTrue(detail.content.isEnabled());
	}
}
