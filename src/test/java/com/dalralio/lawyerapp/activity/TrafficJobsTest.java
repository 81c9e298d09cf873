/*
 * Exercises the traffic FM area against the stub server. The FM screen lists hot channels and
 * categories for the chosen region, and a category or channel list starts playback in the
 * application's MusicService. Broadcasts with the service's button action act as the notification
 * buttons. A region choice goes through the city chooser, comes back with result 102 and is still
 * shown on the next FM screen. Every test except the driving-guide one signs a fresh member in by
 * token, and the playback tests give each media source a 60-second duration so the shadow player
 * has media info.
 */
package com.dalralio.lawyerapp.activity;

import static com.dalralio.lawyerapp.activity.MainActivityTest.fromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.model.CityItem;
import com.dalralio.lawyerapp.model.UserProfile;
import com.dalralio.lawyerapp.server.StubServer;
import com.dalralio.lawyerapp.service.MusicService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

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

		// The FM screen is built from the intent the traffic screen started when view_fm was
		// clicked.
		JiaoTongActivity traffic = fromHome(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.view_jiaotong, JiaoTongActivity.class);
		traffic.findViewById(R.id.view_fm).performClick();
		final TrafficFMActivity fm = Robolectric.buildActivity(TrafficFMActivity.class,
				shadowOf(traffic).getNextStartedActivity()).setup().get();
		// The first child of ll_zhibo is the first hot slot, and it stays hidden until the
		// channels load, so the wait checks its visibility as well as the category count for
		// region 1215.
		final View firstHot = ((android.view.ViewGroup) fm.findViewById(R.id.ll_zhibo)).getChildAt(0);
		assertTrue(TestServer.await(() -> fm.data.size() == server.store.where("fm_categories", "city_id", "1215").size()
				&& firstHot.getVisibility() == View.VISIBLE));
		assertEquals("广东", fm.tv_city.getText().toString());
		// 广东的第一个热门位放第四个台
		assertEquals(server.store.where("fm_channels", "region_id", "1215").get(3).optString("title"),
				((TextView) firstHot.findViewById(R.id.tv_name)).getText().toString());

		GridView grid = (GridView) fm.findViewById(R.id.gridView);
		// The click goes to imageView1 inside the first category cell rather than to the grid
		// item, so the cell's own listener opens the hot-channel screen.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView1).performClick();
		Intent toHot = shadowOf(fm).getNextStartedActivityForResult().intent;
		final TrafficHotActivity hot = Robolectric.buildActivity(TrafficHotActivity.class, toHot).setup().get();
		final MusicService music = MyApplication.getInstance().getMusicService();
		assertNotNull(music);
		// Opening a category starts its first channel with no further click; this category is
		// expected to list three channels.
		assertTrue(TestServer.await(() -> hot.data.size() == 3 && music.isPlaying()));
		assertEquals(((UserProfile) hot.data.get(0)).getNickname(), music.getCurrentSong().getNickname());
		NotificationManager nm = (NotificationManager) fm.getSystemService(Context.NOTIFICATION_SERVICE);
		// While playing, the service posts a notification under its notificationId.
		assertNotNull(shadowOf(nm).getNotification(music.notificationId));

		// iv_play toggles the service, so a single click pauses it.
		hot.iv_play.performClick();
		assertFalse(music.isPlaying());

		// 通知栏按钮：播放（继续）、下一首
		Intent button = new Intent(music.ACTION_BUTTON_CLICK);
		// BUTTON_PLAY toggles too: from paused it resumes here, and from playing, further down, it
		// pauses.
		fm.sendBroadcast(button.putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_PLAY));
		assertTrue(TestServer.await(music::isPlaying));
		// BUTTON_NEXT moves within the hot screen's list, taking its current index from 0 to 1 and
		// keeping playback on.
		fm.sendBroadcast(new Intent(music.ACTION_BUTTON_CLICK).putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_NEXT));
		assertTrue(TestServer.await(() -> ((UserProfile) hot.data.get(1)).getNickname().equals(music.getCurrentSong().getNickname())));
		assertTrue(music.isPlaying());
		assertEquals(1, hot.current);
		fm.sendBroadcast(new Intent(music.ACTION_BUTTON_CLICK).putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_PLAY));
		assertTrue(TestServer.await(() -> !music.isPlaying()));
	}

	@Test
	public void nextFromTheFirstListedChannelPlaysTheSecondListed() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("133" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

		TrafficFMActivity fm = Robolectric.buildActivity(TrafficFMActivity.class).setup().get();
		fm.tv_more.performClick();
		final TrafficMoreActivity more = Robolectric.buildActivity(TrafficMoreActivity.class,
				shadowOf(fm).getNextStartedActivityForResult().intent).setup().get();
		final MusicService music = MyApplication.getInstance().getMusicService();
		// The more list must hold every channel of region 1215, though not in the order the store
		// returns them.
		assertTrue(TestServer.await(() -> more.dataList.size() == server.store.where("fm_channels", "region_id", "1215").size()));
		// 广东的列表不按返回顺序排：1262 提到最前
		final String first = ((UserProfile) more.dataList.get(0)).getNickname();
		String second = ((UserProfile) more.dataList.get(1)).getNickname();
		ListView lv = ((PullToRefreshListView) more.findViewById(R.id.pull_lv)).getRefreshableView();
		// Position 1 of the list view maps to dataList's first entry, and that is the channel
		// expected to play.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // 点选防抖 500 ms
		assertTrue(TestServer.await(() -> music.isPlaying() && first.equals(music.getCurrentSong().getNickname())));

		// Next must follow the displayed order, not the store's: from the first listed channel it
		// plays the second listed one. The wait only gives the switch time, and the assertion
		// after it decides the outcome.
		fm.sendBroadcast(new Intent(music.ACTION_BUTTON_CLICK).putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_NEXT));
		TestServer.await(() -> !first.equals(music.getCurrentSong().getNickname()));
		assertEquals(second, music.getCurrentSong().getNickname());
	}

	@Test
	public void choosingARegionSwitchesTheHotChannelsAndIsKept() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("133" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);

		final TrafficFMActivity fm = Robolectric.buildActivity(TrafficFMActivity.class).setup().get();
		fm.tv_city.performClick();
		ShadowActivity.IntentForResult toCity = shadowOf(fm).getNextStartedActivityForResult();
		final ChoiceCityActivity choice = Robolectric.buildActivity(ChoiceCityActivity.class, toCity.intent).setup().get();
		// The chooser is expected to list exactly two regions, 北京 and 广东.
		assertTrue(TestServer.await(() -> choice.allCity_lists.size() == 2));
		// 北京's index is found by name, so the test does not depend on the chooser's ordering.
		int beijing = -1;
		for (int i = 0; i < choice.allCity_lists.size(); i++) {
			if ("北京".equals(((CityItem) choice.allCity_lists.get(i)).getName())) {
				beijing = i;
			}
		}
		choice.personList.performItemClick(choice.personList.getAdapter().getView(beijing, null, choice.personList), beijing, beijing);
		// Picking a region finishes the chooser with 102 synchronously, before the result is
		// handed back.
		assertEquals(102, shadowOf(choice).getResultCode());
		shadowOf(fm).receiveResult(toCity.intent, 102, shadowOf(choice).getResultIntent());
		assertEquals("北京", fm.tv_city.getText().toString());
		final TextView firstHot = (TextView) ((android.view.ViewGroup) fm.findViewById(R.id.ll_zhibo)).getChildAt(0).findViewById(R.id.tv_name);
		// 广东's first hot slot shows its fourth channel, but region 1216's first slot shows its
		// first stored channel.
		final String first = server.store.where("fm_channels", "region_id", "1216").get(0).optString("title");
		assertTrue(TestServer.await(() -> first.equals(firstHot.getText().toString())));

		// 下次进交通FM仍是北京
		final TrafficFMActivity again = Robolectric.buildActivity(TrafficFMActivity.class).setup().get();
		// A newly built FM screen shows 北京 at once and loads region 1216's categories, so the
		// choice outlives the screen that made it.
		assertEquals("北京", again.tv_city.getText().toString());
		assertTrue(TestServer.await(() -> again.data.size() == server.store.where("fm_categories", "city_id", "1216").size()));
	}

	@Test
	public void aTouchedLetterMovesTheCityListToItsGroup() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("133" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);

		JiaoTongActivity traffic = fromHome(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.view_jiaotong, JiaoTongActivity.class);
		traffic.findViewById(R.id.view_fm).performClick();
		TrafficFMActivity fm = Robolectric.buildActivity(TrafficFMActivity.class, shadowOf(traffic).getNextStartedActivity()).setup().get();
		fm.tv_city.performClick();
		final ChoiceCityActivity choice = Robolectric.buildActivity(ChoiceCityActivity.class,
				shadowOf(fm).getNextStartedActivityForResult().intent).setup().get();
		assertTrue(TestServer.await(() -> choice.allCity_lists.size() == 2));
		// The strip has 29 cells: GPS, #, 26 letters and ~. A y of height × 8.5 / 29 is the middle
		// of cell index 8, counting GPS 0, # 1, A 2 through G 8.
		View letters = choice.findViewById(R.id.letter_list);
		// 字母条：GPS、#、A…Z、~，G 在第 9 格；北京（B）排第一，广东（G）第二
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 8.5f / 29, 0);
		letters.dispatchTouchEvent(touch);
		// The list jumps to the first city under G, and 广东 sits at position 1 after 北京.
		assertEquals(1, choice.personList.getSelectedItemPosition());
		assertEquals("G", choice.overlay.getText().toString());
		assertEquals(View.VISIBLE, choice.overlay.getVisibility());
	}

	@Test
	public void drivingGuideOpensAndTheVideoStandInReportsItCannotPlay() throws Exception {
		TestServer.start();
		MyApplication.getInstance().getUser().setToken("t");
		MyApplication.getInstance().setLoggedIn(true);
		JiaoTongActivity traffic = fromHome(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.view_jiaotong, JiaoTongActivity.class);
		traffic.findViewById(R.id.view_jiache).performClick();
		// Only the started intent's target is checked for the driving-guide entry.
		assertEquals(ShowNaviAboutActivity.class.getName(), shadowOf(traffic).getNextStartedActivity().getComponent().getClassName());

		ActivityLauncher.startPlayVideo(traffic);
		PlayVideoActivity video = Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(traffic).getNextStartedActivity()).setup().get();
		// When the player fails, the screen shows a toast, changes the loading tip and leaves
		// view_loading visible.
		video.findViewById(R.id.iv_play).performClick();
		assertTrue(TestServer.await(() -> "抱歉，视频播放失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("抱歉，视频加载失败", ((TextView) video.findViewById(R.id.tv_load_tip)).getText().toString());
		assertEquals(View.VISIBLE, video.findViewById(R.id.view_loading).getVisibility());
	}

	@Test
	public void liveChannelStopsAndReplaysFromTheNotificationAndHandsTheCityBack() throws Exception {
		StubServer server = TestServer.start();
		JSONObject m = server.store.addMember("133" + (System.nanoTime() % 100000000L + 100000000L), "123456", "1");
		MyApplication.getInstance().getUser().setToken(server.store.newToken(m));
		MyApplication.getInstance().setLoggedIn(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

		final TrafficFMActivity fm = Robolectric.buildActivity(TrafficFMActivity.class).setup().get();
		final View firstHot = ((android.view.ViewGroup) fm.findViewById(R.id.ll_zhibo)).getChildAt(0);
		assertTrue(TestServer.await(() -> firstHot.getVisibility() == View.VISIBLE));
		// The hot slot's tag carries its UserProfile, which gives the channel name to compare with
		// what is playing.
		String channel = ((UserProfile) firstHot.getTag()).getNickname();
		firstHot.performClick();
		ShadowActivity.IntentForResult toLive = shadowOf(fm).getNextStartedActivityForResult();
		TrafficMoreActivity live = Robolectric.buildActivity(TrafficMoreActivity.class, toLive.intent).setup().get();
		final MusicService music = MyApplication.getInstance().getMusicService();
		assertTrue(TestServer.await(music::isPlaying));
		assertEquals(channel, music.getCurrentSong().getNickname());

		// 直播台：通知栏播放键停止，再按从头重播
		fm.sendBroadcast(new Intent(music.ACTION_BUTTON_CLICK).putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_PLAY));
		// For a live channel the play button stops playback rather than pausing it.
		assertTrue(TestServer.await(() -> !music.isPlaying()));
		fm.sendBroadcast(new Intent(music.ACTION_BUTTON_CLICK).putExtra(music.EXTRA_BUTTON_ID, music.BUTTON_PLAY));
		assertTrue(TestServer.await(music::isPlaying));
		assertEquals(channel, music.getCurrentSong().getNickname());

		// Going back from the live list finishes it with 102 and cityId "1215", the same code the
		// city chooser returns, and the FM screen then shows 广东.
		live.findViewById(R.id.iv_back).performClick();
		assertEquals(102, shadowOf(live).getResultCode());
		assertEquals("1215", shadowOf(live).getResultIntent().getStringExtra("cityId"));
		shadowOf(fm).receiveResult(toLive.intent, 102, shadowOf(live).getResultIntent());
		assertEquals("广东", fm.tv_city.getText().toString());
	}
}
