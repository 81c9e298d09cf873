package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user's orders: asking for a consultation, paying, choosing a lawyer, and the orders afterwards. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	private StubServer server;
	private JSONObject user;

	@Before
	public void signIn() throws Exception {
		server = TestServer.start();
		user = server.store.addMember("139" + (System.nanoTime() % 10000000L + 10000000L), "123456", "1");
		server.store.moveMoney(user, 100, "充值");
		UserInfo info = MyApplication.getInstance().getUser();
		info.setUid(user.optString("uid"));
		info.setToken(server.store.newToken(user));
		info.setUserType("0");
		MyApplication.getInstance().setLoggedIn(true);
	}

	/** What another party (here the lawyer's app) posts to the server. */
	private JSONObject call(String method, String... kv) throws Exception {
		StringBuilder form = new StringBuilder("module=API&method=" + method);
		for (int i = 0; i < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/index.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	private String lawyerToken() throws Exception {
		return call("Member.lawyer_login", "mobile", "13800000001", "password", "123456").getJSONObject("data").getString("token");
	}

	private static <T extends Activity> T next(Class<T> screen) throws Exception {
		assertTrue(screen.getSimpleName(), TestServer.await(
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static boolean toasted(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private JSONObject lastOrder() {
		List<JSONObject> mine = server.store.where("orders", "uid", user.optString("uid"));
		return mine.get(mine.size() - 1);
	}

	private static void payWith(Activity pay, int channel) {
		pay.findViewById(channel).performClick();
		pay.findViewById(R.id.tv_confirm_pay).performClick();
	}

	@Test
	public void consultationFromHomeIsPaidFromTheBalanceOnlyThenAGrabbingLawyerIsChosen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout hot = (LinearLayout) main.findViewById(R.id.ll_hot);
		assertTrue(TestServer.await(() -> hot.getChildCount() > 0));
		assertEquals("婚姻家庭", ((TextView) hot.getChildAt(0)).getText().toString());
		hot.getChildAt(0).performClick();

		LayerSubmitOrderActivity ask = next(LayerSubmitOrderActivity.class);
		assertTrue(TestServer.await(() -> ask.findViewById(R.id.ll_tijiao).getVisibility() == View.VISIBLE));
		assertEquals("30.0", ((TextView) ask.findViewById(R.id.tv_shifu)).getText().toString());
		ask.findViewById(R.id.tv_submit).performClick();

		LawyerPayLackActivity pay = next(LawyerPayLackActivity.class);
		JSONObject order = lastOrder();
		assertEquals("0", order.optString("status"));
		assertEquals("￥30.0", ((TextView) pay.findViewById(R.id.tv_shifu)).getText().toString());

		// the gateways can't be had: Alipay's PayTask stand-in answers unpaid, WeChat gets no merchant data
		payWith(pay, R.id.ll_alipay);
		assertTrue(TestServer.await(() -> toasted("支付失败")));
		payWith(pay, R.id.ll_wechat);
		assertTrue(TestServer.await(() -> toasted("信息错误")));
		// YiPiaoLian's page is opened; back from it, the server says the order is unpaid
		payWith(pay, R.id.ll_yipaoliang);
		assertTrue(TestServer.await(() -> shadowOf(pay).peekNextStartedActivity() != null));
		Intent web = shadowOf(pay).getNextStartedActivity();
		assertEquals(YiPiaoLianPayWeb.class.getName(), web.getComponent().getClassName());
		shadowOf(pay).receiveResult(web, Activity.RESULT_CANCELED, null);
		assertTrue(TestServer.await(() -> toasted("订单未支付")));
		assertEquals("0", order.optString("status"));
		assertEquals("100.00", user.optString("money"));

		payWith(pay, R.id.ll_yuer);
		assertTrue(TestServer.await(() -> "1".equals(order.optString("status"))));
		assertEquals("70.00", user.optString("money"));
		call("Order.order_grab", "token", lawyerToken(), "id", order.optString("id"));
		LawyerChooseActivity choose = next(LawyerChooseActivity.class);
		assertEquals(100, shadowOf(pay).getResultCode());
		assertTrue(TestServer.await(() -> choose.adapter.getCount() > 0));
		View row = choose.adapter.getView(0, null, null);
		assertEquals("王律师", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.tv_choose).performClick();

		LawyerServeingActivity serving = next(LawyerServeingActivity.class);
		assertEquals("2", order.optString("status"));
		assertEquals("1", order.optString("lawyer_uid"));
		assertTrue(choose.isFinishing());
		assertTrue(!serving.isFinishing());
	}
}
