package com.dalralio.lawyerapp.utils;

import java.util.regex.Pattern;

/**
 * 字符串判断与格式化。空判断不去空格：调用方需要时自己先 trim。
 */
public class StringUtils {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
	// 18位身份证前17位的加权因子与校验码（GB 11643）
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	/** null 或长度为 0 */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmptyString(CharSequence s) {
		return isEmpty(s);
	}

	/** 11位手机号，1开头、第二位3-9 */
	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isPhoneNumber(String s) {
		return isMobile(s);
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** 18位身份证号：17位数字加校验位，校验位须与前17位算出的一致（x 不分大小写） */
	public static boolean isValidIdCard(String s) {
		if (s == null || !ID_CARD.matcher(s).matches()) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
	}

	public static boolean isIdCard(String s) {
		return isValidIdCard(s);
	}

	/** 毫秒转 mm:ss，分钟不按小时折回，例如 65000 为 "01:05"，负数按 0 算 */
	public static String formatDuration(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
