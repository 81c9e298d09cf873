/*
 * Walks wallet jobs from the main screen against a freshly started stub server with a seeded
 * member. The first test opens the balance screen, tries an Alipay recharge that the stub answers
 * as unpaid, then redeems coupons. The second test signs in for the day and reads the points
 * record. Screens are opened by taking the intent the previous screen started and building that
 * activity from it. Results are checked both on screen fields and in the stub store.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.AmountRecord;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 钱包：余额与收支记录，支付宝充值（替身答未支付，余额不变），兑换优惠券。 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	@Test
	public void balanceRecordsUnpaidRechargeAndCouponRedeem() throws Exception {
		StubServer server = TestServer.start();
		// The number differs from run to run, so the store treats the member as new.
		JSONObject m = server.store.addMember("131" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		// One income record of 50, which the balance screen must list and total.
		server.store.moveMoney(m, 50, "充值");
		UserInfo user = TestServer.signIn(m, "0");
		// The cached balance is set to zero, so "50.00" can only come from the server's reply.
		user.setMoney("0");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.view_index_my).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.ll_balance) != null));
		main.findViewById(R.id.ll_balance).performClick();
		final BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The single movement seeded above is the only income record. The second list stays empty
		// because nothing was spent.
		assertTrue(TestServer.await(() -> "50.00".equals(balance.tv_money.getText().toString()) && balance.dataList.size() == 1));
		assertEquals(0, balance.dataList2.size());

		balance.findViewById(R.id.tv_recharge).performClick();
		ShadowActivity.IntentForResult toPay = shadowOf(balance).getNextStartedActivityForResult();
		// The balance screen must start the recharge for result with request code 60.
		assertEquals(60, toPay.requestCode);
		final ChongZhiActivity pay = Robolectric.buildActivity(ChongZhiActivity.class, toPay.intent).setup().get();
		((EditText) pay.findViewById(R.id.et_money)).setText("10");
		// Alipay is chosen before confirming; the stub's unpaid answer then yields the failure
		// toast.
		pay.findViewById(R.id.ll_alipay).performClick();
		pay.findViewById(R.id.tv_confirm_pay).performClick();
		assertTrue(TestServer.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		// A failed payment keeps the recharge screen open and the member's stored balance at 50.
		assertFalse(pay.isFinishing());
		assertEquals(50.0, m.optDouble("money"), 0.001);

		main.findViewById(R.id.tv_coupon).performClick();
		Intent toCoupon = shadowOf(main).getNextStartedActivityForResult().intent;
		final CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, toCoupon).setup().get();
		// A code the store does not know must produce the not-found toast and add nothing.
		coupon.et_code.setText("NOSUCH");
		coupon.findViewById(R.id.tv_duihuan).performClick();
		assertTrue(TestServer.await(() -> "不存在该优惠券".equals(ShadowToast.getTextOfLatestToast())));
		// The padded code must still redeem, so surrounding spaces do not block a valid coupon.
		coupon.et_code.setText(" NEW10 ");
		coupon.findViewById(R.id.tv_duihuan).performClick();
		assertTrue(TestServer.await(() -> coupon.dataList.size() == 1));
		// The input field is cleared after a successful redeem.
		assertEquals("", coupon.et_code.getText().toString());
		// Exactly one coupon row is stored for this member, so the failed attempt added none.
		assertEquals(1, server.store.where("member_coupons", "uid", m.optString("uid")).size());
	}

	@Test
	public void theDaysSignInIsFirstInThePointsRecord() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("131" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		// A points record from before the sign-in, which must end up second in the list.
		server.store.addPoints(m, 20, "注册赠送");
		UserInfo user = TestServer.signIn(m, "0");
		// Marks the member as not yet signed in today, so the sign-in button accepts the tap.
		user.setSignStatus("未签到");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.view_index_discussion).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.tv_qiandao) != null));
		final TextView sign = (TextView) main.findViewById(R.id.tv_qiandao);
		sign.performClick();
		// The label turns to the signed state once the server confirms.
		assertTrue(TestServer.await(() -> "已签".equals(sign.getText().toString())));

		main.findViewById(R.id.view_index_my).performClick();
		assertTrue(TestServer.await(() -> main.findViewById(R.id.ll_intg) != null));
		main.findViewById(R.id.ll_intg).performClick();
		final ShopIntegral shop = Robolectric.buildActivity(ShopIntegral.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shop.tv_integral.performClick();
		final JifenListActivity records = Robolectric.buildActivity(JifenListActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		// Two records: the day's sign-in and the seeded registration points, newest first.
		assertTrue(TestServer.await(() -> records.dataList.size() == 2));
		assertEquals("每日签到", ((AmountRecord) records.dataList.get(0)).getName());
		assertEquals("注册赠送", ((AmountRecord) records.dataList.get(1)).getName());
	}
}
