/*
 * Follows a commissioned order from the list of lawyers who quoted on it, through choosing one, to
 * paying from the balance. It then checks that result 100 travels back from the pay screen through
 * the lawyer screen to the list. The store is seeded with a member holding 500 in balance, an open
 * order with no lawyer, and a single 300.00 quote from uid "1". Each hand-back is delivered with
 * receiveResult, because separately built activities do not pass results to each other.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.server.StubServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 服务模块：委托订单的报价律师 → 选定一位 → 付款 → 选择结果一路以 100 交回启动服务模块1的界面。 */
@RunWith(RobolectricTestRunner.class)
public class ServeTempletTest {

	@Test
	public void chosenAndPaidLawyerIsReturnedToTheCaller() throws Exception {
		StubServer server = TestServer.start();
		JSONObject me = server.store.addMember("138" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		TestServer.signIn(me, "0");
		server.store.moveMoney(me, 500, "充值");
		// Seconds since the epoch make the order_no unique, "LS" plus now, and also fill the
		// order's timestamps; the launcher gets the same order_no.
		long now = System.currentTimeMillis() / 1000;
		JSONObject order = server.store.insert("orders", new JSONObject().put("uid", me.optString("uid")).put("advice_type", "2")
				.put("status", "0").put("lawyer_uid", "").put("order_no", "LS" + now).put("dateline", now).put("addtime", now));
		server.store.insert("grabs", new JSONObject().put("order_id", order.optString("id")).put("uid", "1")
				.put("money", "300.00").put("plan", "发函并跟进回复").put("status", "0"));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.startServeTemplet1(host, "代发律师函", order.optString("id"), "LS" + now);
		ShadowActivity.IntentForResult toList = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(25, toList.requestCode);
		ServeTemplet1Activity list = Robolectric.buildActivity(ServeTemplet1Activity.class, toList.intent).setup().get();
		// Only the one seeded quote is listed, and its money becomes the lawyer row's price.
		assertTrue(TestServer.await(() -> list.dataList.size() == 1));
		assertEquals("300.00", ((LawyerInfo) list.dataList.get(0)).getPrice());

		ListView rows = list.pull_lv.getRefreshableView();
		// The position is shifted by the header count so the click lands on the first quote.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		ShadowActivity.IntentForResult toLawyer = shadowOf(list).getNextStartedActivityForResult();
		ServeTemplet2Activity lawyer = Robolectric.buildActivity(ServeTemplet2Activity.class, toLawyer.intent).setup().get();
		lawyer.findViewById(R.id.tv_choose).performClick();
		// The pay intent appears asynchronously after the choose click; by the time it does, the
		// order's status has become "2".
		assertTrue(TestServer.await(() -> shadowOf(lawyer).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult toPay = shadowOf(lawyer).getNextStartedActivityForResult();
		// real_amount carries the quoted 300.00, which is within the 500 balance given to the
		// member.
		assertEquals("300.00", ((HashMap) toPay.intent.getSerializableExtra("infoMap")).get("real_amount"));
		assertEquals("2", order.optString("status"));

		// 余额付款：付款后绑定这位律师，付款界面以 100 结束
		WeiTouLawyerPayLackActivity pay = Robolectric.buildActivity(WeiTouLawyerPayLackActivity.class, toPay.intent).setup().get();
		pay.findViewById(R.id.tv_confirm_pay).performClick();
		assertTrue(TestServer.await(pay::isFinishing));
		// The order is bound to the quoting lawyer, uid "1", only once payment completes.
		assertEquals("1", order.optString("lawyer_uid"));

		// Code 100 passes up unchanged: the lawyer screen adopts the pay screen's code, and the
		// list then adopts the lawyer's and finishes.
		shadowOf(lawyer).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), null);
		assertEquals(100, shadowOf(lawyer).getResultCode());
		shadowOf(list).receiveResult(toLawyer.intent, shadowOf(lawyer).getResultCode(), null);
		assertEquals(100, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}
}
