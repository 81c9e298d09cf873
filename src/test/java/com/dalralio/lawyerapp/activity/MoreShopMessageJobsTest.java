/*
 * Covers two screens. The first part exercises the points shop: choosing a category opens a goods
 * list limited to that category, and the search screen filters its recommended goods by the typed
 * text. The second part starts from the lawyer's "my service" page: a message addressed to the
 * lawyer about a paid entrustment must be the page's only entry, and tapping it opens the
 * entrustment for a result. Expected counts and ids are read from the stub store, so the asserts
 * follow whatever the store holds.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.CaseDocument;
import com.dalralio.lawyerapp.model.GoodsItem;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 积分商城的分类列表与商品搜索；律师端“我的服务”消息列表。 */
@RunWith(RobolectricTestRunner.class)
public class MoreShopMessageJobsTest {

	@Test
	public void categoryListsItsGoodsAndSearchFiltersByName() throws Exception {
		StubServer server = TestServer.start();
		// "135" plus a nine-digit number from nanoTime gives each run a fresh member. For example,
		// a remainder of 56789012 gives "135156789012".
		JSONObject m = server.store.addMember("135" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		// The member is signed in by writing a newly issued token and the logged-in flag straight
		// into the application object.
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);

		final ShopIntegral shop = Robolectric.buildActivity(ShopIntegral.class).setup().get();
		assertTrue(TestServer.await(() -> shop.ll_classify.getChildCount() > 0));
		// 第一个分类“生活用品”
		((ViewGroup) shop.ll_classify.getChildAt(0)).getChildAt(0).performClick();
		Intent toList = shadowOf(shop).getNextStartedActivity();
		final IntegralGoodsList list = Robolectric.buildActivity(IntegralGoodsList.class, toList).setup().get();
		assertEquals("生活用品", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		// The list must hold exactly the store's goods in category "1". The next assert requires
		// this to be fewer than all goods, so the list really does filter.
		final int inCategory = server.store.where("goods", "gcid", "1").size();
		assertTrue(TestServer.await(() -> list.dataList.size() == inCategory));
		assertTrue(inCategory < server.store.table("goods").size());
		ListView rows = list.pull_lv.getRefreshableView();
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, rows.getAdapter().getItemId(first));
		// Tapping the first data row must start the detail for a result, passing the first loaded
		// item's id as goodsId.
		assertEquals(((GoodsItem) list.dataList.get(0)).getId(), shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("goodsId"));

		shop.findViewById(R.id.tv_search).performClick();
		final SearchGoodActivity search = Robolectric.buildActivity(SearchGoodActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		// The search screen's recommended list is expected to equal the goods whose gtype is "2".
		final int all = server.store.where("goods", "gtype", "2").size();
		assertTrue(TestServer.await(() -> search.tuijianList.size() == all));
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.et_search);
		// The asserts require matching on the whole title. "雨伞" yields one hit and "雨" yields
		// none, while a single space brings back the full list of size `all`.
		box.setText("雨伞");
		assertEquals(1, search.adapter.getCount());
		assertEquals("雨伞", ((GoodsItem) search.adapter.getItem(0)).getTitle());
		box.setText("雨");
		assertEquals(0, search.adapter.getCount());
		box.setText(" ");
		assertEquals(all, search.adapter.getCount());
	}

	@Test
	public void myServiceListsTheLawyersServiceMessagesAndOpensThePaidEntrustment() throws Exception {
		StubServer server = TestServer.start();
		JSONObject lawyer = LawyerMainActivityTest.signInLawyer(server);
		JSONObject user = server.store.addMember(LawyerMainActivityTest.phone("136"), "123456", "1");
		// The order row is inserted directly into the store. Its id becomes the "pid" of both
		// messages below.
		JSONObject order = server.store.insert("orders", Api.obj("uid", user.optString("uid"), "lawyer_uid",
				lawyer.optString("uid"), "advice_type", "2", "status", "1", "amount", "800.00", "order_no", "LS1"));
		// One message is addressed to the lawyer (utype "2") and one to the member (utype "1").
		// The single-entry await below requires the page to list only the lawyer's own message.
		JSONObject mine = server.store.insert("messages", Api.obj("uid", lawyer.optString("uid"), "utype", "2", "kind", "3",
				"type_id", "6", "title", "委托已付款", "intro", "", "pid", order.optString("id"), "creat_time", Api.now()));
		server.store.insert("messages", Api.obj("uid", user.optString("uid"), "utype", "1", "kind", "3",
				"type_id", "1", "title", "报价已选", "intro", "", "pid", order.optString("id"), "creat_time", Api.now()));

		final LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		main.findViewById(R.id.view_index_user).performClick();
		// The user tab's views exist only once the tab is shown, so the test waits for tv_2 before
		// clicking it.
		assertTrue(TestServer.await(() -> main.findViewById(R.id.tv_2) != null));
		main.findViewById(R.id.tv_2).performClick();
		Intent toServe = shadowOf(main).getNextStartedActivity();
		assertEquals(MyServeActivity.class.getName(), toServe.getComponent().getClassName());

		final MyServeActivity serve = Robolectric.buildActivity(MyServeActivity.class, toServe).setup().get();
		assertTrue(TestServer.await(() -> serve.dataList2.size() == 1));
		CaseDocument item = (CaseDocument) serve.dataList2.get(0);
		assertEquals(mine.optString("title"), item.getTitle());
		// A page index of 1 is expected on the first entry of the first page.
		assertEquals(1, item.getPageIndex());

		ListView rows = serve.pull_lv2.getRefreshableView();
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, rows.getAdapter().getItemId(first));
		// Opening the entry must start `LawyerWeituo2` with request code 27, passing the message's
		// pid as orderId.
		ShadowActivity.IntentForResult open = shadowOf(serve).getNextStartedActivityForResult();
		assertEquals(27, open.requestCode);
		assertEquals(LawyerWeituo2.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(order.optString("id"), open.intent.getStringExtra("orderId"));
	}
}
