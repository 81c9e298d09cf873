/*
 * Two end-to-end money flows run against the stub server. The first seeds a lawyer's income in two
 * different months, reads the totals on the income screen, switches the month, binds a bank card
 * when none exists, and withdraws that month's sum. The second books a recommended lawyer: a user
 * member with an 80 balance opens the consultation form and narrows the recommendation list by
 * region, then pays 50 from the balance. Results are passed back to the screens by hand so their
 * finishing can be checked.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.phone;
import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.signInLawyer;
import static com.dalralio.lawyerapp.activity.OrderJobsTest.pickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Money: the lawyer's income by month withdrawn to a newly bound card; a user books a recommended lawyer and pays from the balance. */
@RunWith(RobolectricTestRunner.class)
public class LawyerMoneyTest {

	/**
	 * Returns the text of the TextView with that id; any other view type fails the cast.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void incomeOfAMonthIsWithdrawnToANewlyBoundCard() throws Exception {
		StubServer server = TestServer.start();
		JSONObject lawyer = signInLawyer(server);
		String uid = lawyer.optString("uid");
		// One order income of 120 stays in the current month, while the 30 award is moved to the
		// 15th of another month.
		server.store.addIncome(uid, "order", 120, "订单收入");
		Calendar c = Calendar.getInstance();
		// In January (index 0) the other month is February (index 1, label "2月"). Otherwise the
		// code picks the previous month: a current index of 5 gives otherMonth 5, month index 4
		// and label "5月".
		int otherMonth = c.get(Calendar.MONTH) == 0 ? 2 : c.get(Calendar.MONTH);
		c.set(Calendar.MONTH, otherMonth - 1);
		// The day is set to 15 after the month, so the date exists in any month before the
		// Calendar resolves its fields.
		c.set(Calendar.DAY_OF_MONTH, 15);
		JSONObject reward = server.store.addIncome(uid, "award", 30, "用户打赏");
		Api.put(reward, "addtime", c.getTimeInMillis() / 1000);

		LawyerMainActivity main = Robolectric.buildActivity(LawyerMainActivity.class).setup().get();
		main.findViewById(R.id.view_index_user).performClick();
		TestServer.await(() -> main.findViewById(R.id.ll_balance) != null);
		main.findViewById(R.id.ll_balance).performClick();
		final LawerIncomeActivity income = Robolectric.buildActivity(LawerIncomeActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Before a month is picked, the screen sums all income: 120 + 30 = 150.
		assertTrue(TestServer.await(() -> "150.00元".equals(text(income, R.id.sum))));
		assertEquals("120.00元", text(income, R.id.order_income));
		assertEquals("30.00元", text(income, R.id.dashang_income));

		income.findViewById(R.id.ll_month).performClick();
		// The dialog item picked is the zero-based month index, which is otherMonth - 1.
		pickInDialog(otherMonth - 1);
		assertTrue(TestServer.await(() -> "30.00元".equals(text(income, R.id.sum))));
		assertEquals(otherMonth + "月", text(income, R.id.month));

		// no card yet: the bank card screen opens first
		income.findViewById(R.id.atm).performClick();
		// The first withdrawal click only opens the card form, so no withdrawal row exists yet.
		Intent toCard = shadowOf(income).getNextStartedActivity();
		assertEquals(BankCardAddActivity.class.getName(), toCard.getComponent().getClassName());
		BankCardAddActivity card = Robolectric.buildActivity(BankCardAddActivity.class, toCard).setup().get();
		((TextView) card.findViewById(R.id.name)).setText("周律师");
		((TextView) card.findViewById(R.id.bank_name)).setText("工商银行");
		((TextView) card.findViewById(R.id.bank_name_detail)).setText("天河支行");
		((TextView) card.findViewById(R.id.bank_name_addr)).setText("广州市天河路1号");
		((TextView) card.findViewById(R.id.bank_name_num)).setText("6222020200000000001");
		card.findViewById(R.id.enter).performClick();
		assertTrue(TestServer.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));

		// With a card bound, the same button now files the withdrawal.
		income.findViewById(R.id.atm).performClick();
		assertTrue(TestServer.await(() -> !server.store.where("withdrawals", "uid", uid).isEmpty()));
		// The amount withdrawn is the selected month's 30, not the 150 total.
		assertEquals("30.00", server.store.find("withdrawals", "uid", uid).optString("money"));
		// Summing the income rows still marked settled "0" checks that only the withdrawn month's
		// income was settled, leaving the other month's 120.
		double unsettled = 0;
		for (JSONObject row : server.store.where("income", "uid", uid)) {
			unsettled += "0".equals(row.optString("settled")) ? row.optDouble("money") : 0;
		}
		assertEquals(120.0, unsettled, 0.001);
		assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_tishi) != null
				&& "您的申请已提交，请内心等候".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tishi)).getText().toString())));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// Confirming the notice dialog finishes the income screen.
		assertTrue(income.isFinishing());
	}

	@Test
	public void recommendedLawyerIsBookedAndPaidFromTheBalance() throws Exception {
		final StubServer server = TestServer.start();
		final JSONObject member = server.store.addMember(phone("131"), "123456", "1");
		// The member starts with a balance of 80, enough for the 50 booking.
		server.store.moveMoney(member, 80, "充值");
		TestServer.signIn(member, "0");

		// the consultation form of law type 4 (as the counsel grid opens it) offers recommended lawyers
		Intent toForm = new Intent(RuntimeEnvironment.getApplication(), LayerSubmitOrderActivity.class)
				.putExtra("zixunId", "4").putExtra("zixunTypeName", "劳动争议");
		LayerSubmitOrderActivity form = Robolectric.buildActivity(LayerSubmitOrderActivity.class, toForm).setup().get();
		form.findViewById(R.id.ll_zixun4).performClick();
		Intent toPromote = shadowOf(form).getNextStartedActivityForResult().intent;
		final LayerPromote2Activity promote = Robolectric.buildActivity(LayerPromote2Activity.class, toPromote).setup().get();
		final ListView lawyers = ((PullToRefreshListView) promote.findViewById(R.id.pull_lv)).getRefreshableView();
		// One-element arrays let the lambda report its findings. Each call of listed rescans the
		// current adapter, records the position of the lawyer with uid "2", and counts the other
		// lawyers; it returns true once uid "2" is listed.
		final int[] at = { -1 };
		final int[] others = { 0 };
		Callable<Boolean> listed = () -> {
			ListAdapter a = lawyers.getAdapter();
			at[0] = -1;
			others[0] = 0;
			for (int i = 0; a != null && i < a.getCount(); i++) {
				if (a.getItem(i) instanceof LawyerInfo && "2".equals(((LawyerInfo) a.getItem(i)).getUid())) {
					at[0] = i;
				} else if (a.getItem(i) instanceof LawyerInfo) {
					others[0]++;
				}
			}
			return at[0] >= 0;
		};
		// The first load must list uid "2" and at least one other lawyer, so the narrowing step
		// below is observable.
		assertTrue(TestServer.await(() -> listed.call() && others[0] > 0));
		// the region picked in the address popup narrows the list to the lawyers there
		promote.setAddress("广东省-深圳市", "type1");
		// After narrowing, uid "2" remains and no other lawyer does.
		assertTrue(TestServer.await(() -> listed.call() && others[0] == 0));
		// the lawyer's picture opens his public page
		lawyers.getAdapter().getView(at[0], null, lawyers).findViewById(R.id.iv_image).performClick();
		final LawyerPersonInfoActivity2 profile = Robolectric.buildActivity(LawyerPersonInfoActivity2.class,
				shadowOf(promote).getNextStartedActivity()).setup().get();
		// The profile's comment list is complete once its count equals the store's comments for
		// lawyer uid "2".
		assertTrue(TestServer.await(() -> profile.adapter.getCount() == server.store.where("comments", "lawyer_uid", "2").size()));
		assertEquals("李律师      律师", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		// A fresh row view is built again, so the click goes to a view bound to the same lawyer.
		lawyers.getAdapter().getView(at[0], null, lawyers).findViewById(R.id.tv_choose).performClick();
		Intent toPay = shadowOf(promote).getNextStartedActivityForResult().intent;
		assertEquals("50", toPay.getStringExtra("money"));

		final LawyerPromotePayActivity pay = Robolectric.buildActivity(LawyerPromotePayActivity.class, toPay).setup().get();
		pay.findViewById(R.id.ll_yuer).performClick();
		pay.findViewById(R.id.tv_confirm_pay).performClick();
		assertTrue(TestServer.await(() -> pay.isFinishing()));
		assertEquals("下单成功，等待律师服务", ShadowToast.getTextOfLatestToast());
		// The pay screen finishes with result code 100, the code the test then hands back to the
		// screens behind it.
		assertEquals(100, shadowOf(pay).getResultCode());
		JSONObject booked = server.store.where("orders", "uid", member.optString("uid")).get(0);
		assertEquals("2", booked.optString("lawyer_uid"));
		assertEquals("2", booked.optString("status"));
		assertEquals("50.00", booked.optString("amount"));
		// The balance falls from 80 to 30 after the 50 order.
		assertEquals("30.00", member.optString("money"));

		// the placed order closes the recommendation list and the form behind it
		shadowOf(promote).receiveResult(toPay, 100, null);
		assertTrue(promote.isFinishing());
		shadowOf(form).receiveResult(toPromote, 100, null);
		assertTrue(form.isFinishing());
	}
}
