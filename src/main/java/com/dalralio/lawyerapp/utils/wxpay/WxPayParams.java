/*
 * Holds the merchant and order values that one WeChat payment needs. WxPayUtil.parseParams fills
 * them from the server's JSON, and they are read when requests are built and signed. The app id is
 * a shared static; the other values belong to each instance.
 */
package com.dalralio.lawyerapp.utils.wxpay;

import com.dalralio.lawyerapp.utils.StringUtils;

public class WxPayParams {
	public static String appId = "YOUR_WECHAT_APP_ID";
	private String mchId = ""; // 商户号
	private String key = ""; // 商户密钥

	private String notifyUrl = ""; // 支付结果通知地址
	private String tradeNo = ""; // 商户订单
	private String productName = "充值";

	public void setMchId(String mchIdString) {
		this.mchId = mchIdString;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	
	/**
	 * The merchant id and product name are not checked; the values count as valid once app id,
	 * key, notify URL and trade number are all non-empty by StringUtils.isEmpty.
	 */
	public boolean isValid() {
		return !StringUtils.isEmpty(appId) && !StringUtils.isEmpty(key)
				&& !StringUtils.isEmpty(notifyUrl)
				&& !StringUtils.isEmpty(tradeNo);
	}

	public String getMchId() {
		return mchId;
	}
	
	public void setKey(String keyString) {
		this.key = keyString;
	}

	public String getKey() {
		return key;
	}

	public void setNotifyUrl(String notifyUrlString) {
		this.notifyUrl = notifyUrlString;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}
}
