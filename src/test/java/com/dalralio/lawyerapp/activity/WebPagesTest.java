/*
 * Opens each web and info page through ActivityLauncher from a bare host activity, with a member
 * signed in before each test. started() takes the intent the host recorded, checks its target
 * class and builds that screen. Web pages are driven through Robolectric's WebView shadow: the
 * test reads the last loaded URL and invokes the chrome client, web client and JavaScript
 * interface by hand. Text pages wait for the server's content and compare it with the stub store's
 * agreements.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.widget.TopBarView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** 网页与说明页：通用 H5 页、问答页、协议/帮助/关于（内容来自服务端）、打赏致谢页。 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private StubServer server;
	private Activity host;

	@Before
	public void signIn() throws Exception {
		server = TestServer.start();
		JSONObject m = server.store.addMember("137" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		TestServer.signIn(m, "0");
		// A plain activity used only to launch screens, so the intents it records can be read
		// back.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private <T extends Activity> T started(Class<T> type) {
		// Consumes the host's latest started intent, so each launch must be followed by exactly
		// one call.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void commonPageLoadsLinkPassesTitleAndClosesFromScript() throws Exception {
		String link = "https://app.example/api/chinalawyer/lawyer/offcanvas.html?token=t";
		ActivityLauncher.startCommon(host, link, "事故处理");
		CommonActivity page = started(CommonActivity.class);
		WebView web = (WebView) page.findViewById(R.id.mywebview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(link, shadow.getLastLoadedUrl());

		// Full progress makes the page push its title into the loaded document through a
		// JavaScript call.
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("javascript:setTitle(\"事故处理\")", shadow.getLastLoadedUrl());

		((CommonActivity.JsInterface) shadow.getJavascriptInterface("AndroidWebView")).finishActivity();
		assertTrue(TestServer.await(page::isFinishing));
	}

	@Test
	public void askPageShowsPageTitleAndGoesBackInsideThePage() throws Exception {
		String link = "https://app.example/api/lawyer/askMy.html?token=t";
		// An empty title, so the top bar's text must come from the page's own title.
		ActivityLauncher.startAsk(host, link, "");
		AskActivity page = started(AskActivity.class);
		WebView web = (WebView) page.findViewById(R.id.mywebview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(link, shadow.getLastLoadedUrl());
		TopBarView top = (TopBarView) page.findViewById(R.id.top_view);
		shadow.getWebChromeClient().onReceivedTitle(web, "我的回答");
		assertEquals("我的回答", top.getTv_tital().getText().toString());

		// 页面内跳到下一页，返回交给页面；回到第一页后返回才关闭
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://app.example/api/lawyer/askDetail.html?id=3");
		// Once the page has moved past its first link, the back arrow hands control to the page's
		// goBack instead of closing the screen.
		top.getIv_left().performClick();
		assertEquals("javascript:goBack()", shadow.getLastLoadedUrl());
		assertFalse(page.isFinishing());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
		// After navigating back to the first link, the same tap closes the screen.
		top.getIv_left().performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void agreementShownByItsNumberAndUnknownNumberSaysSo() throws Exception {
		// Agreement number "5" is looked up in the stub store, and its content must appear
		// unchanged.
		ActivityLauncher.startUseHelpDetail(host, "律师APP注册协议", "5");
		UseHelpDetailActivity page = started(UseHelpDetailActivity.class);
		TextView content = (TextView) page.findViewById(R.id.tv_content);
		assertTrue(TestServer.await(() -> content.length() > 0));
		assertEquals(server.store.get("agreements", "5").optString("content"), content.getText().toString());
		assertEquals("律师APP注册协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

		// Number "99" has no agreement, so the page shows the not-found text in place of content.
		ActivityLauncher.startUseHelpDetail(host, "", "99");
		UseHelpDetailActivity missing = started(UseHelpDetailActivity.class);
		TextView none = (TextView) missing.findViewById(R.id.tv_content);
		assertTrue(TestServer.await(() -> none.length() > 0));
		assertEquals("没有该协议", none.getText().toString());
	}

	@Test
	public void helpAndAboutShowTheServersTexts() throws Exception {
		ActivityLauncher.startUseHelp(host);
		UseHelpActivity help = started(UseHelpActivity.class);
		TextView helpText = (TextView) help.findViewById(R.id.tv_content);
		assertTrue(TestServer.await(() -> helpText.length() > 0));
		// Help shows the agreement of type "3" and About shows type "4", each found by its type
		// field.
		assertEquals(server.store.find("agreements", "type", "3").optString("content"), helpText.getText().toString());

		ActivityLauncher.startAbout(host);
		AboutActivity about = started(AboutActivity.class);
		TextView aboutText = (TextView) about.findViewById(R.id.tv_content);
		assertTrue(TestServer.await(() -> aboutText.length() > 0));
		assertEquals(server.store.find("agreements", "type", "4").optString("content"), aboutText.getText().toString());
		assertEquals("当前版本：V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void thanksPageClosesWhenDone() {
		ActivityLauncher.startThankPay(host);
		ThankPayActivity thanks = started(ThankPayActivity.class);
		thanks.findViewById(R.id.tv_finish).performClick();
		// Closing is synchronous here, so no wait is needed.
		assertTrue(thanks.isFinishing());
	}
}
