/*
 * Runnable that makes the blocking Alipay PayTask.pay call off the main thread. It forwards the
 * raw result string to the owner's handler as a message with what set to 1.
 */
package com.dalralio.lawyerapp.utils.alipay;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.dalralio.lawyerapp.utils.CommonUtils;

class AlipayPayTask implements Runnable {
	final AlipayPayment owner;
	private final String payInfo;
	AlipayPayTask(AlipayPayment alipayPayment,String payInfo){
		owner = alipayPayment;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		PayTask alipay = new PayTask(owner.activity);
        String result = alipay.pay(payInfo, true);
        CommonUtils.logDebug("PlayTest", result + "---------result");
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        owner.handler.sendMessage(msg);
		
	}

}
