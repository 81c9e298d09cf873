/*
 * Checks the StringUtils input validators, plus the DateUtils and StringUtils time formatting,
 * against fixed inputs; relative post times are measured from a fixed "now".
 */
package com.dalralio.lawyerapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

/** The input checks the forms rest on and the times the screens show. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

	@Test
	public void inputChecks() {
		assertTrue(StringUtils.isMobile("13912345678"));
		// A mobile number starting with 12 is rejected, while one starting with 13 is accepted.
		assertFalse(StringUtils.isMobile("12912345678"));
		assertFalse(StringUtils.isPhoneNumber("1391234567"));
		assertTrue(StringUtils.isEmail("a.b@law.example.cn"));
		assertFalse(StringUtils.isEmail("a@b"));
		// A lowercase x as the check character is accepted; isIdCard rejects the same first
		// seventeen digits ending in 1.
		assertTrue(StringUtils.isValidIdCard("11010519491231002x"));
		assertFalse(StringUtils.isIdCard("110105194912310021"));
		assertTrue(StringUtils.isEmpty("") && StringUtils.isEmpty(null) && !StringUtils.isEmpty(" "));
	}

	@Test
	public void countdownsAndDurations() {
		// 3000 seconds is 50 minutes, so the countdown reads 00:50:00, and negative input gives
		// all zeros.
		assertEquals("00:50:00", DateUtils.formatTime(3000L));
		assertEquals("01:00:00", DateUtils.formatDuration(3600L));
		assertEquals("00:00:00", DateUtils.formatTime(-1L));
		// StringUtils.formatDuration takes milliseconds: 3725000 ms is 62 minutes 5 seconds, and
		// the minutes are not carried into hours.
		assertEquals("01:05", StringUtils.formatDuration(65000));
		assertEquals("62:05", StringUtils.formatDuration(3725000));
	}

	@Test
	public void postTimesRelativeToNow() throws Exception {
		long now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 12:00:00").getTime();
		assertEquals("刚刚", DateUtils.formatTime(now, "2024-03-05 11:59:30"));
		assertEquals("5分钟前", DateUtils.formatTime(now, "2024-03-05 11:55:00"));
		// A post 23.5 hours old shows whole hours, 23, while one 25 hours old shows its date
		// instead.
		assertEquals("23小时前", DateUtils.formatTime(now, "2024-03-04 12:30:00"));
		assertEquals("2024-03-04", DateUtils.formatTime(now, "2024-03-04 11:00:00"));
		// Text that is not a time, or is empty, comes back unchanged.
		assertEquals("昨天", DateUtils.formatTime(now, "昨天"));
		assertEquals("", DateUtils.formatTime(now, ""));
	}
}
