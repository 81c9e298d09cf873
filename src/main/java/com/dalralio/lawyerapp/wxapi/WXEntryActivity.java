/*
 * Activity that receives callbacks from the WeChat SDK after a share. It initialises WeChat
 * through the ShareHelper singleton, then hands the launching intent, and any later one from
 * onNewIntent, to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp
 * logs the result, shows a toast for success, user cancel or auth denial, and finishes the
 * activity.
 */
package com.dalralio.lawyerapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.ShareHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private ShareHelper shareHelper;
	
	public static boolean isShareHandled = false;

    // 处理wxapi调用后的回调
    private void handleIntent2(Intent reqIntent) {
        IWXAPI wxApi = shareHelper.getWxApi();
        wxApi.handleIntent(reqIntent, this);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareHelper = ShareHelper.getInstance(this);
		shareHelper.initWeChat();		
    	shareHelper.getWxApi().handleIntent(getIntent(), this);
	}
    
    @Override  
    protected void onNewIntent(Intent intent) {   
         super.onNewIntent(intent);   
         CommonUtils.logDebug("", "WXEntryActivity--WX:--onNewIntent");
         // setIntent keeps getIntent() returning the newest WeChat intent instead of the one that
         // started the activity.
         setIntent(intent);   
         handleIntent2(intent);
    }

	@Override
	public void onReq(BaseReq req) {
	    CommonUtils.logDebug("", "WXEntryActivity--WX:--onReq");
	}
	
	/**
	 * 微信分享回调
	 */
	@Override
	public void onResp(BaseResp resp) {
	    CommonUtils.logDebug("", "WXEntryActivity--WX:" + resp.errCode + "  errStr = " + resp.errStr + " resp.getType()=" + resp.getType());
		// Error codes other than these three show no toast and leave the activity open.
		switch(resp.errCode) {
	        case BaseResp.ErrCode.ERR_OK:
	    		Log.d("WXEntryActivity","WXEntryActivity：分享成功");
	    		CommonUtils.showShortToast(this, "分享成功");
	    		finish();
	            break;
	        case BaseResp.ErrCode.ERR_USER_CANCEL:
	    		Log.d("WXEntryActivity","WXEntryActivity：取消分享");
	    		CommonUtils.showShortToast(this, "取消分享");
	    		finish();
	            break;
	        case BaseResp.ErrCode.ERR_AUTH_DENIED:
	    		Log.d("WXEntryActivity","WXEntryActivity：失败");
	    		CommonUtils.showShortToast(this, "分享失败");
	    		finish();
	            break;
		}
	}

}
