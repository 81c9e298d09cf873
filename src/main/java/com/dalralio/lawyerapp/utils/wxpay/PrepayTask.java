/*
 * Runs the unified-order request for WxPayUtil off the UI thread. It shows a progress dialog,
 * posts the owner's signed XML to the order endpoint and parses the XML reply into a map. Back on
 * the UI thread it stores that map on the owner, then has the owner build and send the payment
 * request. The owner's context must be able to host the dialog.
 */
package com.dalralio.lawyerapp.utils.wxpay;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dalralio.lawyerapp.utils.CommonUtils;

import java.util.Map;

/**
 * 获取预支付订单任务
 */
class PrepayTask extends AsyncTask<Void, Void, Map> {
	private ProgressDialog progressDialog;
	final WxPayUtil	owner;

	PrepayTask(final WxPayUtil owner) {
		this.owner = owner;
	}

	protected Map requestPrepayId(Void... ignored) {
		CommonUtils.logDebug("MyWXpayUtil", "PAY:WXpay doInBackground");
		String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");

		String entity = owner.genProductArgs(); // String--xml

		byte[] buf = HttpUtils.post(url, entity); // byte[]
		// Decodes the reply bytes with the platform default charset.
		String content = new String(buf);
		Map xml = null;
		xml = owner.parseXml(content); // 解析xml字符串
		return xml;
	}

	protected void handlePrepayResult(final Map result) {
		CommonUtils.logDebug("MyWXpayUtil", "PAY:WXpay onPostExecute");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (result != null) {
			owner.signLog.append("prepay_id\n" + result.get("prepay_id") + "\n\n");

			CommonUtils.logDebug("MyWXpayUtil", "prepay_id---" + (String) result.get("prepay_id"));
		}
		// The result is stored even when null, so genPayReq2 can show its failure toast;
		// sendPayReq still runs right after.
		owner.prepayResult = result;
		owner.genPayReq2();
		owner.sendPayReq();
	}

	/*
	 * 耗时操作需写在后台执行 
	 */
	@Override
	protected Map doInBackground(Void... params) {
		return requestPrepayId(params);
	}

	@Override
	protected void onPreExecute() {
		CommonUtils.logDebug("MyWXpayUtil", "PAY:WXpay onPreExecute()");
		progressDialog = ProgressDialog.show(owner.context, "提示", "正在获取预支付订单...");
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Map result) {
		handlePrepayResult(result);
	}


}
