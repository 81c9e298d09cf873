/*
 * Drives push broadcasts and the music player's notification against a running app, with a faked
 * system task list deciding whether the app counts as running. running() replaces the
 * ActivityManager's task list and push() builds a broadcast the way the push library delivers one.
 * The first test signs a lawyer in through TestServer, waits for the home screen's own loading,
 * then sends an arrival and a click. The second fires one notification PendingIntent with no task
 * and then with one, expecting a cold start first and a direct return to the home after.
 */
package com.dalralio.lawyerapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.activity.IndexLawyerOrder;
import com.dalralio.lawyerapp.activity.LawyerMainActivity;
import com.dalralio.lawyerapp.activity.MainActivity;
import com.dalralio.lawyerapp.activity.StartActivity;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.service.MusicService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push while the app runs: the lawyer's home takes an arrival and a click; a tap on the player's notification brings the app forward. */
@RunWith(RobolectricTestRunner.class)
public class PushToRunningAppTest {

	/** What the system reports of the app's tasks. */
	private static void running(Application app, boolean running) {
		// An empty list means the app has no task; otherwise a single task is reported with
		// LawyerMainActivity as both its top and base activity.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (running) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(app, LawyerMainActivity.class);
			task.baseActivity = task.topActivity;
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private static Intent push(Application app, String action, String content) {
		// setPackage limits the broadcast to this app's receivers, and the title and custom
		// content go under the push library's own extra keys, as a real push carries them.
		return new Intent(action).setPackage(app.getPackageName()).putExtra(PushMessageReceiver.EXTRA_TITLE, "律师端")
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, content);
	}

	@Test
	public void lawyerHomeTakesArrivalAndClick() throws Exception {
		StubServer server = TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The suffix makes the mobile differ between runs: a nanoTime of 5,123,456,789 gives
		// 23,456,789, plus 100,000,000 gives 123,456,789, so the mobile becomes 137123456789.
		JSONObject lawyer = server.store.addMember("137" + (System.nanoTime() % 100000000L + 100000000L), "123456", "2");
		TestServer.signIn(lawyer, "1");
		ActivityController<LawyerMainActivity> controller = Robolectric.buildActivity(LawyerMainActivity.class).setup();
		final LawyerMainActivity main = controller.get();
		final TextView notice = (TextView) main.findViewById(R.id.notice_title);
		// Waiting for the screen's own notice to load first means the later equality check sees
		// the pushed title, not a load that lands after it.
		assertTrue(TestServer.await(() -> notice.length() > 0));
		running(app, true);

		app.sendBroadcast(push(app, PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED,
				"{\"msg_type\":1,\"url\":\"https://notice.example/1.html\",\"title\":\"执业新规\",\"utype\":2}"));
		assertTrue(TestServer.await(() -> "【执业新规】".equals(notice.getText().toString())));

		// a new-order message for the lawyer opens the order workbench
		app.sendBroadcast(push(app, PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"msg_type\":3,\"utype\":2}"));
		assertTrue(TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LawyerMainActivity.class.getName(), next.getComponent().getClassName());
		// newIntent hands the started intent back to the existing activity, which must then show
		// the visible order fragment instead of a fresh screen being built.
		controller.newIntent(next);
		assertTrue(TestServer.await(() -> main.getSupportFragmentManager().findFragmentByTag(IndexLawyerOrder.TAG) != null
				&& main.getSupportFragmentManager().findFragmentByTag(IndexLawyerOrder.TAG).isVisible()));
	}

	@Test
	public void tappedPlayerNotificationBringsTheAppForward() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The application's MusicService reference is filled in asynchronously, so the test waits
		// for it before showing the player notification.
		assertTrue(TestServer.await(() -> MyApplication.getInstance().getMusicService() != null));
		MusicService music = MyApplication.getInstance().getMusicService();
		music.showNotification();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(music.notificationId);

		// With no task reported the tap must cold-start through StartActivity marked
		// what_push=music; after running(app, true) the same PendingIntent must go straight to
		// MainActivity.
		running(app, false);
		shown.contentIntent.send();
		assertTrue(TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("music", start.getStringExtra("what_push"));

		running(app, true);
		shown.contentIntent.send();
		assertTrue(TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
