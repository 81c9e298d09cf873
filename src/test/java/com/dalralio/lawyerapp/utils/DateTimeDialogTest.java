package com.dalralio.lawyerapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.DateSelectCallback;
import com.dalralio.lawyerapp.widget.pickview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateTimeDialogTest {

	/** Drags the wheel by the given number of rows (positive = finger down), holds still before letting go (no fling) and lets it settle. */
	private static void drag(WheelView wheel, float rows) {
		float step = wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + step * rows * i / 10, 0));
		}
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 + i * 100, MotionEvent.ACTION_MOVE, x, y + step * rows, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y + step * rows, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void wheelsPickDateWithMonthEndAndScrollRules() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		final List<Date> picked = new ArrayList<Date>();
		DateTimeDialog dialog = new DateTimeDialog(activity,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(year + "-01-31 10:05"),
				new DateSelectCallback() {
					@Override
					public void selectedOk(Date date) {
						picked.add(date);
					}
				});
		dialog.showDialog(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.dialog.findViewById(R.id.dialog_ensure_button_sure).getHeight() > 0);

		// The wheel's centre row shows its word: dark and light pixels side by side where the dialog draws it.
		View root = dialog.dialog.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		int[] at = new int[2];
		dialog.yearWheel.getLocationInWindow(at);
		int y = at[1] + dialog.yearWheel.getHeight() / 2, darkest = 255, lightest = 0;
		for (int x = at[0]; x < at[0] + dialog.yearWheel.getWidth(); x++) {
			darkest = Math.min(darkest, Color.red(shot.getPixel(x, y)));
			lightest = Math.max(lightest, Color.red(shot.getPixel(x, y)));
		}
		assertTrue(lightest - darkest > 128);

		// The last day of a month opens on the first day of the next one.
		assertEquals(year + "-02-01", dialog.getDateText());

		// Day 31, then the cyclic month wheel is dragged three rows down: February wraps round to
		// November, and the day falls back to November's last day once the wheel has settled.
		dialog.dayWheel.setCurrentItem(30);
		drag(dialog.monthWheel, 3.2f);
		assertEquals("11", dialog.monthWheel.getCurrentItemValue());
		assertEquals(year + "-11-30", dialog.dateText.getText().toString());

		// The year wheel does not wrap: it stops at its first and last entries.
		drag(dialog.yearWheel, 2);
		assertEquals("" + year, dialog.yearWheel.getCurrentItemValue());
		drag(dialog.yearWheel, -3);
		assertEquals("" + (year + 1), dialog.yearWheel.getCurrentItemValue());

		View sure = dialog.dialog.findViewById(R.id.dialog_ensure_button_sure);
		sure.performClick();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((year + 1) + "-11-30 10:05"), picked.get(0));

		// The last day of the year opens on the first day of the next year.
		DateTimeDialog newYear = new DateTimeDialog(activity,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(year + "-12-31 10:05"), null);
		assertEquals((year + 1) + "-01-01", newYear.getDateText());
	}
}
