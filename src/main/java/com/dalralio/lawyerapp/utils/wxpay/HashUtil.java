/*
 * Computes an MD5 digest of a byte array and renders it as lowercase hexadecimal, two characters
 * per byte, for the signing code in this package.
 */
package com.dalralio.lawyerapp.utils.wxpay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 微信支付签名用的 MD5，输出小写十六进制
 */
class HashUtil {

	static String hash(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking after the shift handles negative bytes: -1 (0xFF) gives 15 for both
				// nibbles, so it becomes "ff".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
