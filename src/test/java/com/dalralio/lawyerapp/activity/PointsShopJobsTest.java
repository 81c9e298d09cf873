/*
 * Drives the points-shop exchange end to end against the stub server. A member seeded with 500
 * points opens a goods detail from the shop, fills name, phone and address through a shared edit
 * screen, and submits the order. The test then marks the stored order as shipped, confirms receipt
 * from the first tab of the order list and checks that the order moves to the second tab. Points
 * and order status are read straight from the store's JSON objects, so the assertions rely on the
 * store changing those objects in place.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.server.StubServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 积分商城：商品详情立即兑换，填收货人、电话、地址后提交，扣积分成单；我的订单里确认收货后移到已完成。 */
@RunWith(RobolectricTestRunner.class)
public class PointsShopJobsTest {

	/** Fills one delivery field through SetAddressActivity and hands its result back. */
	private static void deliveryField(SubmitOrderIntegral submit, int row, String text) {
		// Every delivery row opens the same edit screen with request code 54, and the text always
		// goes into et_address whichever field the row is for. The screen's result is fed back by
		// hand because Robolectric does not pass results between separately built activities.
		submit.findViewById(row).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(submit).getNextStartedActivityForResult();
		assertEquals(54, edit.requestCode);
		SetAddressActivity screen = Robolectric.buildActivity(SetAddressActivity.class, edit.intent).setup().get();
		((EditText) screen.findViewById(R.id.et_address)).setText(text);
		screen.findViewById(R.id.tv_save).performClick();
		shadowOf(submit).receiveResult(edit.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void exchangeGoodsForPointsThenConfirmReceipt() throws Exception {
		StubServer server = TestServer.start();
		// The prefix is followed by nanoTime modulo 10^8 plus 10^8, so the number changes between
		// runs; for example, a remainder of 12345678 gives "130112345678".
		JSONObject m = server.store.addMember("130" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		server.store.addPoints(m, 500, "测试赠送");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);
		JSONObject goods = server.store.get("goods", "1");

		ShopIntegral shop = Robolectric.buildActivity(ShopIntegral.class).setup().get();
		ActivityLauncher.startGoodsDetail(shop, goods.optString("id"), 1);
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				shadowOf(shop).getNextStartedActivityForResult().intent).setup().get();
		// The detail content stays hidden until the goods request answers, so the buy button is
		// clicked only after the wait.
		assertTrue(TestServer.await(() -> detail.layout_content.getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.tv_buy).performClick();
		final SubmitOrderIntegral submit = Robolectric.buildActivity(SubmitOrderIntegral.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		// The submit form also loads asynchronously, which is why the test waits for layout_submit
		// before clicking submit.
		assertTrue(TestServer.await(() -> submit.layout_submit.getVisibility() == View.VISIBLE));

		// 没填收货人不能提交
		submit.findViewById(R.id.btn_submit_now).performClick();
		// The member's order count is the evidence here: zero orders proves the blank form created
		// nothing.
		assertEquals(0, server.store.where("goods_orders", "uid", m.optString("uid")).size());
		deliveryField(submit, R.id.view_name, "张三");
		deliveryField(submit, R.id.view_tell, "13800001111");
		deliveryField(submit, R.id.view_address, "广州市天河路1号");
		assertEquals("广州市天河路1号", ((TextView) submit.findViewById(R.id.tv_address)).getText().toString());

		submit.findViewById(R.id.btn_submit_now).performClick();
		// The result dialog appears only after the submit round trip, so the test waits until it
		// exists and is showing.
		assertTrue(TestServer.await(() -> submit.myDialog != null && submit.myDialog.isShowing()));
		Dialog done = submit.myDialog;
		assertEquals("兑换成功", ((TextView) done.findViewById(R.id.tv_state)).getText().toString());
		List<JSONObject> orders = server.store.where("goods_orders", "uid", m.optString("uid"));
		assertEquals(1, orders.size());
		// The deduction is checked on the member record itself; with a price of 120, for example,
		// integral_sum must read 380.
		assertEquals(500 - goods.optInt("price"), m.optInt("integral_sum"));

		// 查看订单：平台发货后确认收货
		orders.get(0).put("status", "2");
		// The dialog's first button opens the order list with a plain startActivity, not for a
		// result.
		done.findViewById(R.id.dialog_btn1).performClick();
		final MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class,
				shadowOf(submit).getNextStartedActivity()).setup().get();
		FragmentListPagerAdapter pages = (FragmentListPagerAdapter) mine.computer_viewpager.getAdapter();
		// Per the assertions below, page 0 of the pager holds orders awaiting receipt and page 1
		// holds completed ones.
		final OrderFragmentIntegral open = (OrderFragmentIntegral) pages.getItem(0);
		assertTrue(TestServer.await(() -> open.dataList != null && open.dataList.size() == 1));
		ListView lv = open.pull_lv.getRefreshableView();
		// The row index is offset by the list's header count, so the view built here is the first
		// order's row.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		row.findViewById(R.id.tv_ok).performClick();
		// Confirming empties page 0, sets the static MyOrderActivity.change flag and moves the
		// stored status to "3".
		assertTrue(TestServer.await(() -> open.dataList.isEmpty() && MyOrderActivity.change));
		assertEquals("3", orders.get(0).optString("status"));
		// Switching to the second tab makes page 1 load and show the now completed order.
		mine.findViewById(R.id.view_table_2).performClick();
		final OrderFragmentIntegral over = (OrderFragmentIntegral) pages.getItem(1);
		assertTrue(TestServer.await(() -> over.dataList != null && over.dataList.size() == 1));
	}
}
