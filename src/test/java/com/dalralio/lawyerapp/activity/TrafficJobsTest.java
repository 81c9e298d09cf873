package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.UserProfile;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.service.MusicService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** 交通 → 交通FM：热门直播间和节目分类；进一个分类自动播放第一个台，播放键和通知栏按钮控制 MusicService。 */
@RunWith(RobolectricTestRunner.class)
public class TrafficJobsTest {

	@Test
	public void fmListThenPlayPauseAndNextThroughTheNotificationButtons() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("133" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);
		// the host's media decoder: every stream is a minute long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

		JiaoTongActivity traffic = Robolectric.buildActivity(JiaoTongActivity.class).setup().get();
		traffic.findViewById(R.id.view_fm).performClick();
		final TrafficFMActivity fm = Robolectric.buildActivity(TrafficFMActivity.class,
				shadowOf(traffic).getNextStartedActivity()).setup().get();
		final View firstHot = ((android.view.ViewGroup) fm.findViewById(R.id.ll_zhibo)).getChildAt(0);
		assertTrue(TestServer.await(() -> fm.data.size() == server.store.where("fm_categories", "city_id", "1215").size()
				&& firstHot.getVisibility() == View.VISIBLE));
		assertEquals("广东", fm.tv_city.getText().toString());
		// 广东的第一个热门位放第四个台
		assertEquals(server.store.where("fm_channels", "region_id", "1215").get(3).optString("title"),
				((TextView) firstHot.findViewById(R.id.tv_name)).getText().toString());

		GridView grid = (GridView) fm.findViewById(R.id.gridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView1).performClick();
		Intent toHot = shadowOf(fm).getNextStartedActivityForResult().intent;
		final TrafficHotActivity hot = Robolectric.buildActivity(TrafficHotActivity.class, toHot).setup().get();
		final MusicService music = MyApplication.getInstance().getMusicService();
		assertNotNull(music);
		assertTrue(TestServer.await(() -> hot.data.size() == 3 && music.isPlaying()));
		assertEquals(((UserProfile) hot.data.get(0)).getNickname(), music.getCurrentSong().getNickname());
		NotificationManager nm = (NotificationManager) fm.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(music.notificationId));

		hot.iv_play.performClick();
		assertFalse(music.isPlaying());

		// 通知栏按钮：播放（继续）、下一首
		Intent button = new Intent(music.ACTION_BUTTON_CLICK);
		fm.sendBroadcast(button.putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_PLAY));
		assertTrue(TestServer.await(music::isPlaying));
		fm.sendBroadcast(new Intent(music.ACTION_BUTTON_CLICK).putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_NEXT));
		assertTrue(TestServer.await(() -> ((UserProfile) hot.data.get(1)).getNickname().equals(music.getCurrentSong().getNickname())));
		assertTrue(music.isPlaying());
		assertEquals(1, hot.current);
		fm.sendBroadcast(new Intent(music.ACTION_BUTTON_CLICK).putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_PLAY));
		assertTrue(TestServer.await(() -> !music.isPlaying()));
	}
}
