/*
 * Lays a SignaturePad out at 200×100 in an activity and checks its bitmap and its listener calls.
 * A bitmap set before layout is drawn once the pad has a size, clear() whitens it, and a
 * horizontal touch stroke leaves ink only along its path. The events string records the listener
 * calls in order.
 */
package com.dalralio.lawyerapp.utils.drawsign.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignaturePadTest {

	@Test
	public void touchStrokeInksBitmapAndEarlierSignatureWaitsForLayout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder events = new StringBuilder();
		SignaturePad pad = new SignaturePad(activity, null);
		pad.setOnSignedListener(new SignaturePadListener() {
			public void onStartSigning() { events.append("start "); }
			public void onSigned() { events.append("signed "); }
			public void onClear() { events.append("clear "); }
		});

		// A signature set before the pad has a size is drawn once layout gives it one.
		Bitmap earlier = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		earlier.eraseColor(Color.RED);
		// The pad has no size yet at this point; the centre-pixel check after layout shows the
		// bitmap reached the pad.
		pad.setSignatureBitmap(earlier);
		activity.setContentView(pad, new ViewGroup.LayoutParams(200, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, pad.getSignatureBitmap().getPixel(100, 50));
		pad.clear();
		assertTrue(pad.isEmpty());
		assertEquals(Color.WHITE, pad.getSignatureBitmap().getPixel(100, 50));

		long t = SystemClock.uptimeMillis();
		// The stroke runs along y = 50 from x = 20 to x = 180 in 20-pixel steps 20 ms apart, so it
		// crosses the centre pixel checked below.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
		for (int i = 1; i <= 8; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 20, 50, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 180, 50, 0));

		assertFalse(pad.isEmpty());
		Bitmap signed = pad.getSignatureBitmap();
		assertTrue(Color.red(signed.getPixel(100, 50)) < 100); // ink (antialiased black) along the stroke
		// A point thirty pixels above the stroke stays white.
		assertEquals(Color.WHITE, signed.getPixel(100, 20));
		// Setting the bitmap counts as signed; then come the clear, then the stroke's start and
		// signed.
		assertEquals("signed clear start signed ", events.toString());
	}
}
