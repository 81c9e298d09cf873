package com.dalralio.lawyerapp.utils.alipay;

/**
 * 支付宝支付结果，原文形如 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {
	public String resultStatus;

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				int start = part.indexOf('{');
				int end = part.lastIndexOf('}');
				if (start >= 0 && end > start) {
					resultStatus = part.substring(start + 1, end);
				}
			}
		}
	}
}
