package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask. Billing is not rebuilt: pay() answers that the order was not
 * paid (payment left unfinished), as a result string of the form the app's AlipayResult reads.
 * Only a test's own call to setAnswerForTest may set another answer.
 */
public class PayTask {

	static final String NOT_PAID = "resultStatus={6001};memo={支付宝不可用，未支付};result={}";

	private static volatile String answer = NOT_PAID;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return answer;
	}

	/** For tests only: the answer pay() gives from now on; null gives "not paid" again. */
	public static void setAnswerForTest(String result) {
		answer = result == null ? NOT_PAID : result;
	}
}
