package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat on this device: registerApp and
 * sendReq send nothing and answer false. A pay request is answered "cancelled, not paid" at the
 * app's own wxapi.WXPayEntryActivity, where WeChat would answer it; handleIntent hands such an
 * answer to the activity's onResp.
 */
public class WXAPIFactory {

	/** 支付应答的类型（WXPayEntryActivity 按 5 判断） */
	static final int TYPE_PAY = 5;
	static final String EXTRA_TYPE = "wxapi_resp_type";
	static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
	static final String EXTRA_ERR_STR = "wxapi_resp_errstr";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new LocalApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new LocalApi(context);
	}

	private static final class LocalApi implements IWXAPI {
		private final Context context;

		LocalApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof PayReq) {
				Intent answer = new Intent();
				answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				answer.putExtra(EXTRA_TYPE, TYPE_PAY);
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				answer.putExtra(EXTRA_ERR_STR, "未安装微信，未支付");
				if (!(context instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(answer);
			}
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_TYPE, 0);
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
