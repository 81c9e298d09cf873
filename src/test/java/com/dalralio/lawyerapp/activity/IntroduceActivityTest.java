/*
 * Checks the first-run guide, which is reached from the start screen once the first-run and
 * auto-login preferences are blanked. Swipes are sent as raw touch events to the paging view, and
 * the looper is idled so each page turn settles. A swipe past the last page records the guide as
 * seen and opens login, and a later start goes straight to login. Tapping a dot turns the guide to
 * that dot's page and updates the dot images and the enter button.
 */
package com.dalralio.lawyerapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.TestServer;
import com.dalralio.lawyerapp.utils.PrefsHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First run: the start shows the feature guide; paging past its last page marks the guide seen and opens login. */
@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {

	/** A quick leftward swipe across the guide. */
	private static void swipeLeft(View pages) {
		// Every event in the gesture shares this down time, as MotionEvent requires for one
		// gesture.
		long t = SystemClock.uptimeMillis();
		float[] xs = { 300, 220, 140, 60 };
		for (int i = 0; i < xs.length; i++) {
			// The first point is DOWN, the last is UP and the ones between are MOVE, so four
			// points make one complete gesture.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Points 10 ms apart moving 80 px each cover 240 px in 30 ms, which is fast enough to
			// count as a fling to the next page.
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xs[i], 100, 0);
			pages.onTouchEvent(e);
			e.recycle();
		}
		// Idles the main looper for a second so the page-scroll animation and any page-change
		// callbacks finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() throws Exception {
		TestServer.start();
		PrefsHelper prefs = PrefsHelper.getInstance(MyApplication.getInstance());
		// Empty values stand for "never run, no saved login", which makes the start screen choose
		// the guide.
		for (String key : new String[] { "notFirst", "autoLoginType", "Phone_num", "Phone_Paw" }) {
			prefs.putString(key, "");
		}
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent toGuide = shadowOf(start).getNextStartedActivity();
		assertEquals(IntroduceActivity.class.getName(), toGuide.getComponent().getClassName());

		final IntroduceActivity guide = Robolectric.buildActivity(IntroduceActivity.class, toGuide).setup().get();
		View pages = guide.findViewById(R.id.ScrollLayout);
		swipeLeft(pages);
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.come).getVisibility());
		swipeLeft(pages);
		// After two swipes the guide is on its third page, where the enter view shows and the
		// third dot uses the filled image.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.come).getVisibility());
		assertEquals(R.drawable.icon_yuan,
				shadowOf(((android.widget.ImageView) guide.findViewById(R.id.tv_dot3)).getDrawable()).getCreatedFromResId());
		// A swipe beyond the last page finishes the guide and stores "true" under "notFirst".
		swipeLeft(pages);
		assertTrue(guide.isFinishing());
		assertEquals("true", prefs.getValue("notFirst"));
		assertEquals(LoginUserActivity.class.getName(),
				shadowOf(guide).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// from now on the start goes straight to login
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(LoginUserActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDotTurnsTheGuideToItsPage() {
		// The preferences are not blanked here; the test relies on the start screen choosing the
		// guide in a fresh test environment.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		IntroduceActivity guide = Robolectric.buildActivity(IntroduceActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		guide.findViewById(R.id.tv_dot3).performClick();
		assertEquals(R.drawable.icon_yuan,
				shadowOf(((android.widget.ImageView) guide.findViewById(R.id.tv_dot3)).getDrawable()).getCreatedFromResId());
		guide.findViewById(R.id.tv_dot2).performClick();
		// Going back to page 2 hides the enter view again and sets the third dot back to the
		// hollow image.
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.come).getVisibility());
		assertEquals(R.drawable.icon_yuan_wu,
				shadowOf(((android.widget.ImageView) guide.findViewById(R.id.tv_dot3)).getDrawable()).getCreatedFromResId());
	}
}
