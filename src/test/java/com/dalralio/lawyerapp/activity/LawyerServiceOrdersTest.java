/*
 * Orders three lawyer services as a member and checks what the server stores. The @Before signs in
 * a new member marked authenticated and keeps the services grid in a field. Each test opens a form
 * by grid position, fills it with pickInDialog, edit and pickNextYear, then calls submit. submit
 * clicks the price button, waits for the form to finish, follows the intent to
 * ServeTemplet1Activity and returns the stored order. Choices picked by position arrive as
 * position plus one, for example position 2 becomes "3".
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.LawyerMainActivityTest.phone;
import static com.dalralio.lawyerapp.activity.MainActivityTest.fromHome;
import static com.dalralio.lawyerapp.activity.OrderJobsTest.pickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.Api;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.widget.pickview.WheelView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Service orders from the lawyer services grid: commercial negotiation, document drafting and a lawyer's letter, each stored and sent on to the quotes screen. */
@RunWith(RobolectricTestRunner.class)
public class LawyerServiceOrdersTest {
	private StubServer server;
	private JSONObject member;
	private LawyerServeActivity services;

	@Before
	public void signInAndOpenServices() throws Exception {
		server = TestServer.start();
		member = server.store.addMember(phone("133"), "123456", "1");
		Api.put(member, "authenticate", "2");
		TestServer.signIn(member, "0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		services = fromHome(main, R.id.view_lawyer_serve, LawyerServeActivity.class);
	}

	@Test
	public void aGridCellReusedFromAnEmptyCellShowsItsTitleAndIcon() {
		GridView grid = (GridView) services.findViewById(R.id.grid);
		// The view built for position 7 with no recycled view is passed back as the recycled view
		// for position 1, so the adapter must restore the title and icon it changed for the empty
		// cell instead of reusing that state.
		View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(7, null, grid), grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_title).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_image).getVisibility());
		assertEquals("商务谈判", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void commercialNegotiationIsOrdered() throws Exception {
		// Grid position 1 is the commercial negotiation cell, the same position whose title the
		// grid test reads as 商务谈判.
		LawyerCommNegoActivity form = open(1, LawyerCommNegoActivity.class);
		edit(form, R.id.ll_gongsiming, "星河贸易有限公司");
		edit(form, R.id.ll_hangye, "进出口贸易");
		form.findViewById(R.id.ll_aim).performClick();
		// The third entry is picked here and stored as aims "3".
		pickInDialog(2);
		form.findViewById(R.id.ll_service).performClick();
		pickInDialog(0);
		edit(form, R.id.ll_address, "天河区体育西路");
		form.findViewById(R.id.ll_longtime).performClick();
		// The third duration entry is stored as the text "3小时", not as a code.
		pickInDialog(2);
		// 没选谈判日期不提交
		form.findViewById(R.id.tv_price).performClick();
		assertEquals("请先选择谈判日期", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// This form's date row has its own ids, so the three-argument pickNextYear is used.
		String day = pickNextYear(form, R.id.ll_date, R.id.tv_date);
		JSONObject detail = submit(form, "商务谈判", "2").getJSONObject("detail");
		assertEquals("星河贸易有限公司", detail.optString("company"));
		assertEquals("进出口贸易", detail.optString("industry"));
		assertEquals("3", detail.optString("aims"));
		assertEquals("1", detail.optString("ser_cont"));
		assertEquals("天河区体育西路", detail.optString("talks_area"));
		assertEquals(day, detail.optString("talks_time"));
		assertEquals("3小时", detail.optString("service_time"));
	}

	@Test
	public void documentDraftingIsOrdered() throws Exception {
		// Grid position 3 opens document drafting, and the order's service_type is expected to be
		// "3".
		LawyerWriteFileActivity form = open(3, LawyerWriteFileActivity.class);
		form.findViewById(R.id.ll_info).performClick();
		pickInDialog(1);
		form.findViewById(R.id.ll_field).performClick();
		pickInDialog(0);
		form.findViewById(R.id.ll_true).performClick();
		pickInDialog(1);
		String day = pickNextYear(form);
		((EditText) form.findViewById(R.id.add_content)).setText("房屋租赁合同");
		JSONObject detail = submit(form, "代写文书", "3").getJSONObject("detail");
		// Each pick is sent as position plus one: info at 1 gives entrust_type "2", field at 0
		// gives law_type "1", and the ll_true row at 1 gives is_price "2".
		assertEquals("2", detail.optString("entrust_type"));
		assertEquals("1", detail.optString("law_type"));
		assertEquals("2", detail.optString("is_price"));
		// The date text the form shows is sent unchanged as transfer.
		assertEquals(day, detail.optString("transfer"));
		assertEquals("房屋租赁合同", detail.optString("uses"));
	}

	@Test
	public void lawyersLetterIsOrdered() throws Exception {
		LawyerLetterActivity form = open(5, LawyerLetterActivity.class);
		form.findViewById(R.id.ll_field).performClick();
		pickInDialog(1);
		form.findViewById(R.id.ll_info).performClick();
		pickInDialog(0);
		String day = pickNextYear(form);
		((EditText) form.findViewById(R.id.add_content)).setText("催告归还借款");
		JSONObject detail = submit(form, "代发律师函", "5").getJSONObject("detail");
		// Field at 1 gives law_type "2" and info at 0 gives entrust_type "1", the same plus-one
		// rule.
		assertEquals("2", detail.optString("law_type"));
		assertEquals("1", detail.optString("entrust_type"));
		assertEquals(day, detail.optString("transfer"));
		assertEquals("催告归还借款", detail.optString("outline"));
	}

	/**
	 * The item is clicked with a null view and the cell index as both position and id. The started
	 * intent is taken at once, because getNextStartedActivity removes it.
	 */
	private <T extends Activity> T open(int cell, Class<T> type) {
		((GridView) services.findViewById(R.id.grid)).performItemClick(null, cell, cell);
		return Robolectric.buildActivity(type, shadowOf(services).getNextStartedActivity()).setup().get();
	}

	/** Submits the form; the order is the member's entrustment of the given service type and the quotes screen opens on it. */
	private JSONObject submit(Activity form, String title, String serviceType) throws Exception {
		form.findViewById(R.id.tv_price).performClick();
		// The form finishes only after the order is created, so waiting on isFinishing means the
		// stored row and the next intent both exist.
		assertTrue(TestServer.await(() -> form.isFinishing()));
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ServeTemplet1Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(title, next.getStringExtra("title"));
		// The order is looked up by the OrderId extra, and its order_no must match the order_no
		// extra the quotes screen receives.
		JSONObject order = server.store.get("orders", next.getStringExtra("OrderId"));
		assertEquals(order.optString("order_no"), next.getStringExtra("order_no"));
		assertEquals(member.optString("uid"), order.optString("uid"));
		// All three services share advice_type "2". Only service_type, passed in by the caller,
		// tells them apart.
		assertEquals("2", order.optString("advice_type"));
		assertEquals(serviceType, order.optString("service_type"));
		return order;
	}

	/** Fills a text row through the text editor screen it opens. */
	private static void edit(Activity form, int row, String text) {
		form.findViewById(row).performClick();
		EditTxtActivity edit = Robolectric.buildActivity(EditTxtActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.et_txt)).setText(text);
		edit.findViewById(R.id.iv_info_save).performClick();
		// edit.getIntent() is the intent the form started, so the result is routed back to the row
		// that asked for it.
		shadowOf(form).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** Picks today's date next year in the date row; returns the text the row shows. */
	private static String pickNextYear(Activity form) {
		return pickNextYear(form, R.id.ll_time, R.id.tv_time);
	}

	private static String pickNextYear(Activity form, int row, int text) {
		form.findViewById(row).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((WheelView) date.findViewById(R.id.wheel_year)).setCurrentItem(1);
		date.findViewById(R.id.dialog_ensure_button_sure).performClick();
		// The row's text is read back after confirming, so callers compare the sent value with
		// exactly what the form displays, whatever its date format.
		return ((TextView) form.findViewById(text)).getText().toString();
	}
}
