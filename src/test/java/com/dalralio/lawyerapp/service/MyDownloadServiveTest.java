/*
 * Runs the update flow end to end for both home screens. A member of the given utype is signed in
 * through TestServer, a generated APK is uploaded through ApiClient, and the server config is
 * switched to a newer version that points at that upload. The home screen must then show the offer
 * dialog; confirming it downloads through a MyDownloadServive that the test creates and wires in
 * for binding. The install intent must point at the downloaded file with identical bytes, and the
 * config keys are put back afterwards.
 */
package com.dalralio.lawyerapp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.activity.LawyerMainActivity;
import com.dalralio.lawyerapp.activity.MainActivity;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.server.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Update: the lawyer's and the user's home are offered a newer version, download it from the server through MyDownloadServive and open it for install. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadServiveTest {

	@Test
	public void newerVersionIsDownloadedAndOpenedForInstall() throws Exception {
		offeredUpdateIsInstalled(LawyerMainActivity.class, "2");
	}

	@Test
	public void theUsersHomeOpensTheDownloadedUpdateForInstall() throws Exception {
		offeredUpdateIsInstalled(MainActivity.class, "1");
	}

	/** Signs in a member of utype, starts the home screen, takes the offered update and checks the installer opens the download. */
	private static void offeredUpdateIsInstalled(Class<? extends Activity> home, String utype) throws Exception {
		final StubServer server = TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		JSONObject member = server.store.addMember("139" + (System.nanoTime() % 100000000L + 100000000L), "123456", utype);
		// Lawyers (utype 2) are signed in with a second argument of 1, ordinary users with 0.
		UserInfo user = TestServer.signIn(member, "2".equals(utype) ? "1" : "0");

		// the new release, put on the server through its upload
		byte[] apk = new byte[70000];
		// Each byte is i*31 cut to eight bits, so the content varies and any dropped, repeated or
		// shifted byte fails the final comparison; e.g. byte 9 is 279, stored as 23.
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		File release = File.createTempFile("LawyerApp", ".apk");
		Files.write(release.toPath(), apk);
		RequestParams upload = ApiClient.createParams("Upload_img");
		upload.put("token", user.getToken());
		upload.put("image", release);
		// link stays null until a callback runs, and any failure sets it to an empty string, so
		// the wait below ends on success and on error alike.
		final String[] link = new String[1];
		ApiClient.sendRequest("https://service.example/api/index.php", 1, upload, new ApiCallback() {
			@Override
			public void onComplete(String response, int requestCode) {
				try {
					link[0] = new JSONObject(response).getJSONObject("data").getString("url");
				} catch (Exception e) {
					link[0] = "";
				}
			}

			@Override
			public void onError(Exception error, int requestCode) {
				link[0] = "";
			}
		});
		assertTrue(TestServer.await(() -> link[0] != null));

		JSONObject config = server.store.config;
		// A full copy of the config is kept so the finally block can put back version, link and
		// notice.
		JSONObject before = new JSONObject(config.toString());
		try {
			config.put("version", "99").put("link", link[0]).put("notice", "发现新版本，是否更新？");
			// the system creates the service when it is bound
			MyDownloadServive service = Robolectric.setupService(MyDownloadServive.class);
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyDownloadServive.class),
					service.onBind(null));

			final Activity main = Robolectric.buildActivity(home).setup().get();
			assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null));
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本，是否更新？", ((TextView) offer.findViewById(R.id.tv_tishi)).getText().toString());
			// Confirming the dialog starts the download; the test then waits for the install
			// intent the activity starts.
			offer.findViewById(R.id.dialog_ok).performClick();

			assertTrue(TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null));
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File got = new File(install.getData().getPath());
			// The download lands at a fixed LawyerApp/LawyerApp.apk path under
			// AppConfig.externalDir and must match the uploaded bytes.
			assertEquals(new File(AppConfig.externalDir + "/LawyerApp/LawyerApp.apk"), got);
			assertArrayEquals(apk, Files.readAllBytes(got.toPath()));

			Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getNotification(4);
			// The notification's RemoteViews are inflated into a throwaway FrameLayout so the
			// finished-download text can be read.
			TextView info = (TextView) done.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_downInfo);
			assertEquals("下载成功,文件地址：" + got.getAbsolutePath(), info.getText().toString());
		} finally {
			// optString yields an empty string for a key absent before, so such a key comes back
			// as empty instead of being removed.
			for (String k : new String[] { "version", "link", "notice" }) {
				config.put(k, before.optString(k));
			}
		}
	}
}
