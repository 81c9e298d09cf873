/*
 * Runs the accident-scene photo flow from the home screen. A fresh member is signed in, and the
 * traffic screen opens the accident web page. The page's JavaScript bridge then starts the photo
 * screen with one existing picture in PhotoGroup1. The test takes one photo on the first page,
 * moves five pages right, takes a second photo and saves. The photo screen's result is handed back
 * to the web page, and the test parses the last javascript: URL that page loaded to check the
 * groups and the uploaded file count.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.MainActivityTest.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestCamera;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.StubServer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** 事故页经脚本接口打开现场拍照：已有照片保留，新拍的（场景一、对方司机）逐张上传，保存后六组照片交回页面。 */
@RunWith(RobolectricTestRunner.class)
public class AccidentScenePhotoTest {

	/**
	 * Taps the background image of the grid cell at slot to start the camera and checks request
	 * code 12. TestCamera then answers that intent with an 80 by 60 picture. The cell view is
	 * built fresh from the adapter rather than taken from the laid-out grid.
	 */
	private static void takePhoto(AccidentScenePhotoActivity screen, int slot) throws Exception {
		GridView grid = (GridView) screen.findViewById(R.id.grid);
		grid.getAdapter().getView(slot, null, grid).findViewById(R.id.iv_bg).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(12, camera.requestCode);
		TestCamera.shoot(screen, camera.intent, 80, 60);
	}

	@Test
	public void newPhotosAreUploadedAndAllGroupsReturned() throws Exception {
		StubServer server = TestServer.start();
		// The phone is 137 plus nine digits from nanoTime mod 10^8 plus 10^8, so each run
		// registers a new number; a remainder of 42 gives 137100000042.
		JSONObject m = server.store.addMember("137" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);

		JiaoTongActivity traffic = fromHome(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.view_jiaotong, JiaoTongActivity.class);
		traffic.findViewById(R.id.view_shigu).performClick();
		// 定位替身给不出位置：等它几次失败后，事故页用默认位置打开
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		CommonActivity page = Robolectric.buildActivity(CommonActivity.class, shadowOf(traffic).getNextStartedActivity()).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.mywebview));
		// 页面脚本的一步：带上页面已有的照片打开拍照
		((CommonActivity.JsInterface) web.getJavascriptInterface("AndroidWebView"))
				.startAccidentScenePhoto("{\"PhotoGroup1\":[{\"id\":\"90\",\"img\":\"http://x/old.jpg\"}]}");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult start = shadowOf(page).getNextStartedActivityForResult();
		final AccidentScenePhotoActivity screen = Robolectric.buildActivity(AccidentScenePhotoActivity.class, start.intent).setup().get();

		takePhoto(screen, 1);
		// After these five presses the next photo lands in PhotoGroup6, as the assertions below
		// show.
		for (int i = 0; i < 5; i++) {
			screen.findViewById(R.id.right).performClick();
		}
		takePhoto(screen, 0);
		screen.findViewById(R.id.tv_save).performClick();
		assertTrue(TestServer.await(screen::isFinishing));
		assertEquals(100, shadowOf(screen).getResultCode());

		// Feeding the photo screen's result back with the original request intent makes the page
		// load a javascript:setAccidentScenePhoto call into the web view.
		shadowOf(page).receiveResult(start.intent, 100, shadowOf(screen).getResultIntent());
		String call = web.getLastLoadedUrl();
		assertTrue(call.startsWith("javascript:setAccidentScenePhoto(\""));
		// The call's argument is a quoted JSON string. Wrapping it in brackets and parsing it as a
		// JSONArray unescapes it, and getString(0) gives the groups object as text.
		JSONObject groups = new JSONObject(new JSONArray("[" + call.substring("javascript:setAccidentScenePhoto(".length(), call.length() - 1) + "]").getString(0));
		assertEquals(2, groups.getJSONArray("PhotoGroup1").length());
		assertEquals("90", groups.getJSONArray("PhotoGroup1").getJSONObject(0).getString("id"));
		assertEquals(1, groups.getJSONArray("PhotoGroup6").length());
		assertEquals(0, groups.getJSONArray("PhotoGroup3").length());
		// Two files means one upload per new photo; the existing picture is not uploaded again.
		assertEquals(2, server.store.where("files", "uid", m.optString("uid")).size());
	}
}
