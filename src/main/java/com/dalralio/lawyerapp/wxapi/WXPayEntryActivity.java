/*
 * Activity that receives WeChat payment results. It creates an IWXAPI with the pay app id and
 * routes the starting or any new intent through handleIntent. In onResp a payment response becomes
 * a toast plus a broadcast with action "weixin_play_ac" whose payResult extra is "success" or
 * "fail", after which the activity finishes.
 */
package com.dalralio.lawyerapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.wxpay.WxPayParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI wxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	wxApi = WXAPIFactory.createWXAPI(this, WxPayParams.appId);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	    CommonUtils.logDebug("", "PAY:MyWXpayUtil--WX:" + resp.errCode + "  errStr = " + resp.errStr);
		// 支付结果回调
		if (resp.getType() == 5) {
			// Only error code 0 counts as success; any other code, including a user cancel, is
			// broadcast as fail with the code shown in the toast.
			switch(resp.errCode) {
				case 0:
					CommonUtils.showShortToast(this, "微信支付成功");
					Intent intent = new Intent("weixin_play_ac");
					intent.putExtra("payResult", "success");
					sendBroadcast(intent);
		    		finish();
					break;
				default:
					CommonUtils.showShortToast(this, "微信支付失败:" + resp.errCode);
					intent = new Intent("weixin_play_ac");
					intent.putExtra("payResult", "fail");
					sendBroadcast(intent);
					finish();
					break;
			}
		}
	}
}
