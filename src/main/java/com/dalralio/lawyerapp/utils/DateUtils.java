package com.dalralio.lawyerapp.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间格式化。服务器时间字符串为 yyyy-MM-dd HH:mm:ss，数字时间戳以秒计。
 */
public class DateUtils {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static DateFormat getDefaultFormat() {
		return new SimpleDateFormat(DEFAULT_PATTERN);
	}

	/** 当前时间（毫秒） */
	public static long now() {
		return System.currentTimeMillis();
	}

	public static long currentTime() {
		return now();
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(Date date, String pattern) {
		return format(date, pattern);
	}

	public static String formatCurrentTime(String pattern) {
		return format(new Date(), pattern);
	}

	/** 秒级时间戳转 yyyy-MM-dd */
	public static String formatDate(long seconds) {
		return format(new Date(seconds * 1000L), "yyyy-MM-dd");
	}

	/** 秒级时间戳转 yyyy-MM-dd HH:mm */
	public static String formatDateTime(long seconds) {
		return format(new Date(seconds * 1000L), "yyyy-MM-dd HH:mm");
	}

	/** 倒计时秒数转 HH:mm:ss，例如 3000 为 "00:50:00"，负数按 0 算 */
	public static String formatTime(long seconds) {
		long s = Math.max(seconds, 0L);
		return String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
	}

	public static String formatDuration(long seconds) {
		return formatTime(seconds);
	}

	/** 以当前时间为准显示发布时间，规则同 formatTime(long, String) */
	public static String formatTime(DateFormat format, String time) {
		return relative(now(), format, time);
	}

	/**
	 * 发布时间相对 now（毫秒）的显示：一分钟内“刚刚”，一小时内“N分钟前”，一天内“N小时前”，
	 * 更早为 yyyy-MM-dd。空串为 ""，解析不了的原样返回。
	 */
	public static String formatTime(long now, String time) {
		return relative(now, getDefaultFormat(), time);
	}

	private static String relative(long now, DateFormat format, String time) {
		if (StringUtils.isEmpty(time)) {
			return "";
		}
		Date date;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			return time;
		}
		long minutes = (now - date.getTime()) / 60000L;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		}
		return format(date, "yyyy-MM-dd");
	}
}
