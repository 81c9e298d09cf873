/*
 * Uploads a 300 by 200 PNG through ApiClient, lists the returned URL twice and opens BigImgBrowse
 * at index 1 through ActivityLauncher. The test checks that the pager starts on the second page
 * with the label 2/2. It also checks that the loaded bitmap keeps its 300-pixel width and that
 * moving to page 0 changes the label to 1/2. shown finds the pager child whose bitmap has loaded.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.widget.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 大图浏览：上传到服务端的图片从点开的那张起全屏显示，翻页时页码跟着变。 */
@RunWith(RobolectricTestRunner.class)
public class BigImgBrowseTest {

	@Test
	public void opensAtTheTappedPictureAndPagesThrough() throws Exception {
		StubServer server = TestServer.start();
		JSONObject me = server.store.addMember("134" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		UserInfo user = MyApplication.getInstance().getUser();
		user.setToken(server.store.newToken(me));
		MyApplication.getInstance().setLoggedIn(true);

		File png = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final ArrayList<String> urls = new ArrayList<String>();
		RequestParams params = ApiClient.createParams("Upload_img");
		params.put("token", user.getToken());
		params.put("image", png);
		// The callback collects data.url from the reply and fails with the raw response for any
		// other shape. onError does nothing, so a failed upload only shows up as the await below
		// timing out.
		ApiClient.sendRequest("https://api.example/index.php", 1, params, new ApiCallback() {
			@Override
			public void onComplete(String response, int requestCode) {
				try {
					urls.add(new JSONObject(response).getJSONObject("data").getString("url"));
				} catch (Exception e) {
					throw new AssertionError(response);
				}
			}

			@Override
			public void onError(Exception error, int requestCode) {
			}
		});
		assertTrue(TestServer.await(() -> urls.size() == 1));
		// Repeating the one URL gives two pages without a second upload.
		urls.add(urls.get(0));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.startBigImgBrowse(host, 1, urls);
		Intent intent = shadowOf(host).getNextStartedActivity();
		// The launcher's intent carries the index and URL list, so building the screen from it
		// reproduces a real tap on the second picture.
		BigImgBrowse browse = Robolectric.buildActivity(BigImgBrowse.class, intent).setup().get();
		TextView index = (TextView) browse.findViewById(R.id.tv_index);
		assertEquals(1, browse.vp_imgs.getCurrentItem());
		assertEquals("2/2", index.getText().toString());
		// Images load asynchronously, so the test waits until some pager child holds a bitmap.
		assertTrue(TestServer.await(() -> shown(browse) != null));
		assertEquals(300, shown(browse).bitmap.getWidth());

		browse.vp_imgs.setCurrentItem(0);
		assertEquals("1/2", index.getText().toString());
	}

	/**
	 * Scans only the pager's current children and returns the first one with a bitmap, or null
	 * while none has loaded.
	 */
	private static ZoomImageView shown(BigImgBrowse browse) {
		for (int i = 0; i < browse.vp_imgs.getChildCount(); i++) {
			ZoomImageView v = (ZoomImageView) browse.vp_imgs.getChildAt(i);
			if (v.bitmap != null) {
				return v;
			}
		}
		return null;
	}
}
