/*
 * Starts Alipay payments: each pay call hands the order string to an AlipayPayTask on a new
 * thread. The result arrives later on the handler given to the constructor.
 */
package com.dalralio.lawyerapp.utils.alipay;

import android.app.Activity;
import android.os.Handler;

import com.dalralio.lawyerapp.utils.CommonUtils;

public class AlipayPayment {
	Handler handler = null;
	Activity activity = null;
	
	public AlipayPayment(Activity activity,Handler handler){
		this.handler =  handler;
		this.activity = activity;
	}
	
	public void pay(String payInfo){
		CommonUtils.logDebug("","alipay:payInfo="+payInfo);
		Runnable payRunnable = new AlipayPayTask(this,payInfo);
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
