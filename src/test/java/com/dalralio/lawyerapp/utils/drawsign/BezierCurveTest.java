package com.dalralio.lawyerapp.utils.drawsign;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BezierCurveTest {

	private static TimedPoint point(float x, float y, long time) {
		TimedPoint p = new TimedPoint();
		p.x = x;
		p.y = y;
		p.timestamp = time;
		return p;
	}

	@Test
	public void strokeLengthAndSpeed() {
		TimedPoint start = point(0, 0, 0);
		TimedPoint end = point(30, 40, 10);
		// A curve whose control points lie on the line from start to end is that line.
		BezierCurve line = new BezierCurve().setPoints(start, point(10, 40f / 3, 0), point(20, 80f / 3, 0), end);
		assertEquals(50f, line.arcLength(), 0.01f);
		assertEquals(5f, end.velocityFrom(start), 0.001f);
		// Two points at the same time have no speed rather than NaN.
		assertEquals(0f, point(0, 0, 0).velocityFrom(start), 0f);
	}
}
