/*
 * Runs two contract flows against the stub server, inserting contract and signer rows straight
 * into its store. The first test signs in a member without identity verification and checks that
 * drafting from the services grid redirects to identity verification. It then opens a contract the
 * member started and signed, reminds the unsigned party, and follows that reminder from the other
 * member's news list to the message page. The second test creates a template signature that
 * becomes the default. It then signs a contract awaiting the member through the web page's bridge
 * and checks that result code 100 passes back through the detail screen.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.MainActivityTest.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;
import android.widget.ListView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.adapter.FragmentListPagerAdapter;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.widget.TopBarView;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 电子合同：未实名不能拟定（转去实名认证）；待他人签署的合同进详情催签，未签的一方收到催签消息。 */
@RunWith(RobolectricTestRunner.class)
public class ContractJobsTest {

	/**
	 * The phone is prefix plus nine digits from nanoTime, so each call gets a fresh number; prefix
	 * 139 and remainder 7 give 139100000007. The two calls in a test use different prefixes, so
	 * their numbers differ even when the remainders match.
	 */
	private static JSONObject member(StubServer server, String prefix) {
		return server.store.addMember(prefix + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
	}

	@Test
	public void draftingNeedsIdentityAndSignedContractHurriesTheOthers() throws Exception {
		StubServer server = TestServer.start();
		JSONObject me = member(server, "139");
		JSONObject other = member(server, "138");
		TestServer.signIn(me, "0");
		// 我发起并已签署、对方未签的一份合同
		JSONObject c = server.store.insert("contracts", new JSONObject().put("uid", me.optString("uid")).put("title", "房屋租赁合同")
				.put("images", new JSONArray()).put("status", "0").put("create_time", "2016-07-01 10:00:00").put("addtime", 1467338400));
		// Each party gets a signer row keyed by the contract id. The member's row is marked
		// originator and signed, and the other's is unsigned, so only the other member is reminded
		// below.
		server.store.insert("contract_signers", new JSONObject().put("contract_id", c.optString("id")).put("uid", me.optString("uid"))
				.put("is_originator", "1").put("is_sign", "1").put("sign_time", "1467338500"));
		server.store.insert("contract_signers", new JSONObject().put("contract_id", c.optString("id")).put("uid", other.optString("uid"))
				.put("is_originator", "0").put("is_sign", "0"));

		LawyerServeActivity services = fromHome(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.view_lawyer_serve,
				LawyerServeActivity.class);
		((GridView) services.findViewById(R.id.grid)).performItemClick(null, 2, 2);
		// The electronic contract home is built from the intent started by clicking item 2 of the
		// services grid, which is clicked with no view.
		ElectronicContractActivity home = Robolectric.buildActivity(ElectronicContractActivity.class,
				shadowOf(services).getNextStartedActivity()).setup().get();
		home.findViewById(R.id.ll_add_contract).performClick();
		// The redirect follows an asynchronous reply, hence the wait before reading the started
		// intent.
		assertTrue(TestServer.await(() -> shadowOf(home).peekNextStartedActivity() != null));
		assertEquals(IdentityRenZheng.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先进行实名认证", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.ll_neet_other_sign).performClick();
		Intent toList = shadowOf(home).getNextStartedActivityForResult().intent;
		final ContractOrderActivity list = Robolectric.buildActivity(ContractOrderActivity.class, toList).setup().get();
		assertTrue(TestServer.await(() -> list.dataList.size() == 1));
		ListView lv = list.pull_lv.getRefreshableView();
		// The pull-to-refresh list puts header views first, so the first data row sits at index
		// getHeaderViewsCount. The click passes a built view, that position and its id, as a real
		// tap would.
		int position = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
		ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
		// The list opens details for result with request code 64.
		assertEquals(64, toDetail.requestCode);

		final ContractDetailActivity detail = Robolectric.buildActivity(ContractDetailActivity.class, toDetail.intent).setup().get();
		// The detail loads asynchronously, and two signer rows produce two users. Because the
		// member originated and signed, the remind block shows and the next-step button stays
		// hidden.
		assertTrue(TestServer.await(() -> detail.users.size() == 2));
		assertEquals("房屋租赁合同", detail.tv_contract_name.getText().toString());
		assertEquals(View.VISIBLE, detail.ll_sign.getVisibility());
		assertEquals(View.GONE, detail.tv_next.getVisibility());

		detail.findViewById(R.id.tv_sign).performClick();
		assertTrue(TestServer.await(() -> "催签成功".equals(ShadowToast.getTextOfLatestToast())));
		// Exactly one message goes to the unsigned party and none to the member who sent the
		// reminder.
		assertEquals(1, server.store.where("messages", "uid", other.optString("uid")).size());
		assertEquals(0, server.store.where("messages", "uid", me.optString("uid")).size());

		// the reminded signer's news opens that message as a page
		TestServer.signIn(other, "0");
		// After switching the session to the other member, the news page is opened as a user page
		// and its fragment is taken from pager page 1.
		CenterInfoActivity2 center = Robolectric.buildActivity(CenterInfoActivity2.class,
				new Intent().putExtra("type", CenterInfoActivity.FROM_USER_TYPE)).setup().get();
		CenterInfoNewFragment news = (CenterInfoNewFragment) ((FragmentListPagerAdapter) center.computer_viewpager.getAdapter()).getItem(1);
		assertTrue(TestServer.await(() -> news.dataList.size() > 0));
		ListView rows = news.pull_lv.getRefreshableView();
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, rows.getAdapter().getItemId(first));
		// The row starts a page with a link extra. The test fetches that link over HTTP and reads
		// it whole with the \A delimiter, which matches only the start of input, to check it names
		// the contract.
		try (Scanner page = new Scanner(new URL(shadowOf(center).getNextStartedActivity().getStringExtra("link")).openStream(), "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("请尽快签署合同《房屋租赁合同》"));
		}
	}

	@Test
	public void templateSignatureBecomesDefaultThenThePaperIsSigned() throws Exception {
		StubServer server = TestServer.start();
		JSONObject me = member(server, "137");
		JSONObject other = member(server, "135");
		UserInfo user = TestServer.signIn(me, "0");
		// This real name is the text the template samples must render.
		user.setRealName("张三丰");

		// 签名管理 → 新建 → 模板签名：仿宋体、红色，采用后成为默认签名
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		sign.findViewById(R.id.tv_new_sign).performClick();
		// New signature shows a dialog of ways; the template choice starts SignTemplateActivity
		// for result with request code 61.
		sign.signWayDialog.getContentView().findViewById(R.id.tv_sign_templet).performClick();
		ShadowActivity.IntentForResult toTemplate = shadowOf(sign).getNextStartedActivityForResult();
		assertEquals(61, toTemplate.requestCode);
		// The screen is also made visible because the test inspects view visibility.
		final SignTemplateActivity template = Robolectric.buildActivity(SignTemplateActivity.class, toTemplate.intent)
				.setup().visible().get();
		// it opens on the seal sample alone, marked
		for (int hidden : new int[] {R.id.tv_sign2, R.id.tv_sign3, R.id.tv_sign4, R.id.tv_ttf2}) {
			assertNotEquals(View.VISIBLE, template.findViewById(hidden).getVisibility());
		}
		// Choosing the third font reveals its sample, set in the member's real name with a
		// non-default typeface.
		template.findViewById(R.id.rl_ttf3).performClick();
		TextView chosen = (TextView) template.findViewById(R.id.tv_sign3);
		assertEquals(View.VISIBLE, chosen.getVisibility());
		assertEquals("张三丰", chosen.getText().toString());
		assertNotEquals(android.graphics.Typeface.DEFAULT, chosen.getTypeface());
		((TopBarView) template.findViewById(R.id.top_view)).getTv_right().performClick();
		assertTrue(TestServer.await(template::isFinishing));
		assertEquals(100, shadowOf(template).getResultCode());
		// Saving finishes the template screen with result 100 and stores the member's signature
		// row with is_default 1.
		assertEquals("1", server.store.where("signatures", "uid", me.optString("uid")).get(0).optString("is_default"));
		// the list reloads and marks the default row with a picture that shows
		shadowOf(sign).receiveResult(toTemplate.intent, 100, null);
		// Waits until the refresh has ended and the single row has arrived, so the row view
		// reflects the reloaded data.
		assertTrue(TestServer.await(() -> !sign.pull_lv.isRefreshing() && sign.dataList.size() == 1));
		ImageView mark = (ImageView) sign.adapter.getView(0, null, null).findViewById(R.id.check);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertNotNull(mark.getDrawable());

		// 对方发起、待我签署的合同：去签署打开签署页，页面签完交回 100，详情再交回合同列表
		JSONObject c = server.store.insert("contracts", new JSONObject().put("uid", other.optString("uid")).put("title", "借款合同")
				.put("images", new JSONArray()).put("status", "0").put("create_time", "2016-07-02 10:00:00").put("addtime", 1467424800));
		// This time the other member originated and signed while the member's row is unsigned. The
		// detail therefore shows the next-step button instead of the remind block.
		server.store.insert("contract_signers", new JSONObject().put("contract_id", c.optString("id")).put("uid", other.optString("uid"))
				.put("is_originator", "1").put("is_sign", "1").put("sign_time", "1467424900"));
		server.store.insert("contract_signers", new JSONObject().put("contract_id", c.optString("id")).put("uid", me.optString("uid"))
				.put("is_originator", "0").put("is_sign", "0"));
		ContractOrderActivity list = Robolectric.buildActivity(ContractOrderActivity.class).setup().get();
		// The detail is launched from a contract list with request code 64, as the list itself
		// would.
		ActivityLauncher.startContractDetail(list, c.optString("id"), 64);
		ShadowActivity.IntentForResult toDetail = shadowOf(list).getNextStartedActivityForResult();
		final ContractDetailActivity detail = Robolectric.buildActivity(ContractDetailActivity.class, toDetail.intent).setup().get();
		assertTrue(TestServer.await(() -> detail.tv_next.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, detail.ll_sign.getVisibility());
		detail.tv_next.performClick();
		// The signing page starts only after an asynchronous step, so the test waits for the
		// for-result intent.
		assertTrue(TestServer.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult toPaper = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(65, toPaper.requestCode);
		// The signing page link carries this contract's id.
		assertTrue(toPaper.intent.getStringExtra("link").contains("id=" + c.optString("id")));
		ContractWebActivity paper = Robolectric.buildActivity(ContractWebActivity.class, toPaper.intent).setup().get();
		Object page = shadowOf((WebView) paper.findViewById(R.id.mywebview)).getJavascriptInterface("AndroidWebView");
		// finishSign is invoked by reflection on the object registered as the AndroidWebView
		// bridge. The main looper is then drained so that whatever the call queued runs before the
		// result code is read.
		page.getClass().getMethod("finishSign").invoke(page);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, shadowOf(paper).getResultCode());
		// Handing result 100 to the detail makes it finish with 100 too, passing the signed state
		// on to the list.
		shadowOf(detail).receiveResult(toPaper.intent, 100, null);
		assertTrue(detail.isFinishing());
		assertEquals(100, shadowOf(detail).getResultCode());
	}
}
