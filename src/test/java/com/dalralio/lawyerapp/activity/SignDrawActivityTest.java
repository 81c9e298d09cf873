/*
 * Drives handwritten signing from the signature list. The list opens the draw screen through its
 * way-picker dialog with request code 61, and the test draws one stroke on the pad and saves. The
 * draw screen must store a second signature for the member and finish with 100. The list reloads
 * only when that code is handed back, which the test does by hand.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 签名管理里选"手写签名"，画一笔保存：签名存到服务端，结果码100交回签名管理，它重新加载列表。 */
@RunWith(RobolectricTestRunner.class)
public class SignDrawActivityTest {

	@Test
	public void drawnSignatureIsSavedAndListedBySignScreen() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("134" + String.format("%08d", System.nanoTime() % 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);

		// One existing signature gives the list a known starting size of one, so the reload shows
		// as a change from one to two.
		server.store.insert("signatures", new JSONObject().put("uid", m.optString("uid")).put("type", "1").put("img_id", "").put("is_default", "1"));

		final SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		assertTrue(TestServer.await(() -> sign.dataList.size() == 1));
		sign.findViewById(R.id.tv_new_sign).performClick();
		sign.signWayDialog.getContentView().findViewById(R.id.tv_sign_draw).performClick();
		ShadowActivity.IntentForResult forDraw = shadowOf(sign).getNextStartedActivityForResult();
		assertEquals(61, forDraw.requestCode);

		// visible() attaches the window so the pad is laid out before touch events reach it.
		final SignDrawActivity draw = Robolectric.buildActivity(SignDrawActivity.class, forDraw.intent).setup().visible().get();
		View pad = draw.sign_pad;
		long t = SystemClock.uptimeMillis();
		// The stroke goes down at (10,10), makes five moves 20 ms apart each adding (15,8) to
		// reach (85,50) at 100 ms, and lifts there at 120 ms.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 5; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 8, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 85, 50, 0));
		// tv_right saves the drawing; the wait on isFinishing covers the upload before the store
		// is checked.
		draw.tv_right.performClick();
		assertTrue(TestServer.await(draw::isFinishing));
		assertEquals(100, shadowOf(draw).getResultCode());
		assertEquals(2, server.store.where("signatures", "uid", m.optString("uid")).size());

		// SignActivity 读到结果码100，重新加载签名列表，第二个签名列出
		assertEquals(1, sign.dataList.size());
		// Before this hand-back the list still holds one item, which shows the reload is triggered
		// by result 100 and not by the save itself.
		shadowOf(sign).receiveResult(forDraw.intent, 100, null);
		assertTrue(TestServer.await(() -> !sign.pull_lv.isRefreshing() && sign.dataList.size() == 2));
	}
}
