/*
 * Drives a WeChat app payment in two phases. startPay parses the server JSON into payParams and
 * fee, then launches PrepayTask, which posts the signed unified-order XML from genProductArgs and
 * hands the parsed reply back through prepayResult. genPayReq2 then fills payReq from prepay_id
 * with a fresh nonce and timestamp and signs it, and sendPayReq passes it to the WeChat client.
 * payParams, fee, prepayResult and signLog carry state between these steps, so the calls must come
 * in that order.
 */
package com.dalralio.lawyerapp.utils.wxpay;

import android.content.Context;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.dalralio.lawyerapp.utils.CommonUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 微信支付：统一下单、生成支付请求并发送
 */

public class WxPayUtil {
	private final String	logTag			= "MyWXpayUtil";
	
	/**
	 * Used for toasts and by PrepayTask to host its progress dialog.
	 */
	Context			context;

	final IWXAPI		wxApi;

	// 签名日志
	StringBuffer	signLog;

	// 统一下单返回的结果
	Map						prepayResult;

	/**
	 * Reused for every payment; genPayReq2 overwrites its fields before each send.
	 */
	PayReq				payReq;							// 请求支付
	
	WxPayParams	payParams	= new WxPayParams();
	/**
	 * Set by parseParams from the JSON "fee" field; optInt gives 0 when the field is missing.
	 */
	private int															fee			= 0;

	/**
	 * 创建微信API对象， 注册APP；构建请求对象；创建签名日志缓冲区；
	 * 
	 * @param context
	 */
	public WxPayUtil(Context context) {
		this.context = context;
		wxApi = WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp(WxPayParams.appId);
		payReq = new PayReq();
		signLog = new StringBuffer();
	}

	/**
	 * Hashes a random number from 0 to 9999 with HashUtil, so only 10000 distinct nonces are
	 * possible.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return HashUtil.hash(String.valueOf(random.nextInt(10000)).getBytes());
	}

	/**
	 * 统一下单参数签名
	 * 
	 * @param packageParams
	 * @return
	 */
	private String genPackageSign(List packageParams) {
		// Joins name=value& for each pair in list order, appends key=<merchant key>, then hashes
		// and upper-cases the result. For example, pairs (appid,a) and (body,b) with key k give
		// "appid=a&body=b&key=k". Callers add the pairs in ascending name order.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < packageParams.size(); i++) {
			sb.append(((NameValuePair) packageParams.get(i)).getName());
			sb.append('=');
			sb.append(((NameValuePair) packageParams.get(i)).getValue());
			sb.append('&');
		}

		sb.append("key=");
		sb.append(payParams.getKey());

		String packageSign = HashUtil.hash(sb.toString().getBytes()).toUpperCase();
		Log.e("wxsign", packageSign);
		CommonUtils.logDebug(logTag, "PAY:WXpay packageSign:" + packageSign);
		return packageSign;
	}

	
	private long getTimeStamp() {
		// Whole seconds since the epoch, truncated by integer division.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * PayReq / List, 签名
	 * 
	 * @param params
	 * @return
	 */
	private String genAppSign(List params) {
		// Builds and hashes the string the same way as genPackageSign, but for the client
		// pay-request fields.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(((NameValuePair) params.get(i)).getName());
			sb.append('=');
			sb.append(((NameValuePair) params.get(i)).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(payParams.getKey());

		// Drops as many characters as the key has from the end of the logged string and puts ***
		// in their place, so signLog shows "...&key=***".
		this.signLog.append("sign str\n" + sb.substring(0, sb.length() - payParams.getKey().length()) + "***\n\n");
		String appSign = HashUtil.hash(sb.toString().getBytes()).toUpperCase();
		Log.e("wxsign", appSign);
		CommonUtils.logDebug(logTag, "PAY:WXpay appSign:" + appSign);
		return appSign;
	}

	/**
	 * 创建起始统一下单的参数， params Name Value
	 * 
	 * @return xml
	 */
	final String genProductArgs() {
		StringBuffer xml = new StringBuffer();

		try {
			String nonceStr = genNonceStr(); // 随机数

			xml.append("</xml>");
			// Pairs are added in ascending name order before signing; sign is appended afterwards,
			// so it is not part of its own input.
			List packageParams = new LinkedList();

			packageParams.add(new BasicNameValuePair("appid", WxPayParams.appId));
			packageParams.add(new BasicNameValuePair("body", payParams.getProductName())); // 商品描述
			packageParams.add(new BasicNameValuePair("mch_id", payParams.getMchId()));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url", payParams.getNotifyUrl())); // 回调
			packageParams.add(new BasicNameValuePair("out_trade_no", payParams.getTradeNo())); // 交易
			packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
			// Concatenating with "" turns the int into its decimal text, e.g. 100 becomes "100".
			packageParams.add(new BasicNameValuePair("total_fee", fee + ""));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));

			String packageSign = genPackageSign(packageParams);
			packageParams.add(new BasicNameValuePair("sign", packageSign)); // 签名

			String xmlstring = toXml(packageParams);
			xmlstring = new String(xmlstring.toString().getBytes(), "ISO8859-1");
			return xmlstring;
		} catch (Exception e) {
			Log.e("MyWXpayUtil", "genProductArgs fail, ex = " + e.getMessage());
			return null;
		}
	}

	/**
	 * 由参数列表生成提交的 xml
	 * 
	 * @param packageParams
	 * @return
	 */
	private String toXml(List packageParams) {
		// Wraps each pair as <name>value</name> inside a root <xml> element, writing values as
		// given; e.g. (appid,a) gives <xml><appid>a</appid></xml>.
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < packageParams.size(); i++) {
			sb.append("<" + ((NameValuePair) packageParams.get(i)).getName() + ">");
			sb.append(((NameValuePair) packageParams.get(i)).getValue());
			sb.append("</" + ((NameValuePair) packageParams.get(i)).getName() + ">");
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/**
	 * 生成app请求参数
	 */
	final void genPayReq2() {
		CommonUtils.logDebug(logTag, "PAY:WXpay genPayReq()");
		payReq.appId = WxPayParams.appId;
		payReq.partnerId = payParams.getMchId();
		// A null result from a failed request or parse shows a failure toast and returns before
		// prepay id, nonce, timestamp and sign are set.
		if (prepayResult == null) {
			Toast.makeText(context, "抱歉，支付失败", Toast.LENGTH_SHORT).show();
			return;
		}
		payReq.prepayId = (String) prepayResult.get("prepay_id");
		
		// Fixed package value used for app payments.
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = genNonceStr(); // 随机数
		payReq.timeStamp = String.valueOf(getTimeStamp());

		// These signing names differ from the PayReq field names and are listed in ascending
		// order.
		List signParams = new LinkedList();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));// 统一下单订单号
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

		payReq.sign = genAppSign(signParams);

		this.signLog.append("sign\n" + payReq.sign + "\n\n");
	}

	final void sendPayReq() {
		CommonUtils.logDebug(logTag, "PAY:WXpay sendPayReq");
		// Registration is repeated before every send.
		wxApi.registerApp(WxPayParams.appId);
		wxApi.sendReq(payReq);
	}

	/**
	 * 解析支付参数并开始支付
	 * 
	 * @param info
	 */
	public void startPay(String info) {
		// parseParams also sets fee as a side effect; null or invalid params show a toast and no
		// request is made.
		payParams = parseParams(info);
		CommonUtils.logDebug(logTag, "PAY:WXpay get keydata over");

		if (payParams != null && payParams.isValid()) {
			new PrepayTask(this).execute();
		} else {
			CommonUtils.showShortToast(context, "信息错误");
		}
	}

	/**
	 * 解析xml参数
	 * 
	 * @param content
	 * @return
	 */
	public Map parseXml(String content) {
		try {
			// Maps each element other than the root xml to its text through nextText, which leaves
			// the parser on that element's end tag. A repeated name keeps its last value, and any
			// parse error is logged and returns null.
			Map xml = new HashMap();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:

						if (!"xml".equals(nodeName)) {
							xml.put(nodeName, parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {
			Log.e(logTag, "parseXml fail, ex = " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 解析服务端返回的支付参数
	 * 
	 * @param info
	 * @return
	 */
	public WxPayParams parseParams(String info) {
		try {
			// Expects a JSON object whose postinfo field is itself JSON text holding key, mchid,
			// productname, notify_url, trade_no and fee. A missing postinfo makes optString return
			// an empty string, which fails the inner parse, so null is returned.
			JSONObject jsonObject = new JSONObject(info);
			String postinfo = jsonObject.optString("postinfo");
			if (postinfo != null) {
				WxPayParams params = new WxPayParams();
				JSONObject jsonDetail = new JSONObject(postinfo);

				params.setKey(jsonDetail.optString("key"));
				params.setMchId(jsonDetail.optString("mchid"));
				params.setProductName(jsonDetail.optString("productname"));
				params.setNotifyUrl(jsonDetail.optString("notify_url"));
				params.setTradeNo(jsonDetail.optString("trade_no"));
				fee = jsonDetail.optInt("fee");
				return params;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
