/*
 * Runs a payment flow for activities that extend it. toPlay or toChongZhi stores the chosen pay
 * type and sends a request, and httpListener routes the reply by that stored type: to a form-post
 * page (1), WxPayUtil (2), an immediate parsed result (3) or a web page (4). Outcomes come back
 * through the listener, the broadcast receiver or onActivityResult, and each ends in payResult,
 * which subclasses can override. thisPayType and thisOrderNum are shared state written before each
 * request and read when callbacks fire, so a second request sent before the first returns changes
 * how the first reply is routed.
 */
package com.dalralio.lawyerapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.utils.wxpay.WxPayUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BasePayActivity extends BaseActivity {

	/**
	 * Pay type of the request in flight; -1 until toPlay or toChongZhi sets it, and it is stored
	 * even when validation then rejects it.
	 */
	int thisPayType = -1;
	String thisOrderNum = "";
	/**
	 * Created on the first type-2 reply and reused for later ones.
	 */
	WxPayUtil wxpayUtil;

	private ApiCallback httpListener=new ApiCallback() {
		public void onCancel() {

		}
		@Override
		public void onComplete(String arg0, int arg1) {
			// 74 is the request code toPlay sends and 201 the one toChongZhi sends; replies with
			// other codes are ignored.
			if(arg1==74||arg1==201){
				CommonUtils.logDebug("PlayTest", "获取到了支付参数："+arg0);
				if(thisPayType==1){
					alipayPay(arg0);
				}else if(thisPayType==2){
					CommonUtils.dismissLoadingDialog();
					if(wxpayUtil==null)
						wxpayUtil=new WxPayUtil(BasePayActivity.this);
					wxpayUtil.startPay(arg0);
				}else if(thisPayType==3){
					CommonUtils.dismissLoadingDialog();
					// Type 3 carries its outcome in this reply: isChecked means paid, otherwise
					// the item's text, or a default message when that is empty, is reported as the
					// failure.
					SelectItem si=JsonParser.parseResult(arg0);
					if(si.isChecked()){
						payResult(thisOrderNum,thisPayType,true,"支付成功");
					}else{
						String msg=si.getText();
						if(!StringUtils.isEmpty(msg)){
							payResult(thisOrderNum,thisPayType,false,msg);
						}else{
							payResult(thisOrderNum,thisPayType,false,"支付失败");
						}
					}
				}else if(thisPayType==4){
					yipiaolianPay(arg0);
				}
			}
		}
		@Override
		public void onError(Exception arg0, int arg1) {
			// Only a toast or dialog is shown here; the loading dialog from toPlay is not
			// dismissed on this path.
			if (arg0 instanceof ApiUnknownException) {
				DialogUtils.showDialog(BasePayActivity.this, arg0.getMessage());
			} else if (arg0 instanceof ApiErrorException) {
				CommonUtils.showShortToast(BasePayActivity.this, getString(R.string.not_network));
			} else{
				CommonUtils.showShortToast(BasePayActivity.this, getString(R.string.link_fall));
			}
		}
	};

	@SuppressWarnings("unchecked")
	private void PayIntent(String url,JSONObject json){
		if(json!=null){
			Iterator<String> iter = json.keys();  
			String param="";
			List<String> paramList=new ArrayList<String>();
			while(iter.hasNext())  
			{  
				String k = iter.next().toString();  
				String v = json.optString(k);
				paramList.add(k+"="+v);
			}  
			for (int i = 0; i < paramList.size(); i++) {
				param+="&"+paramList.get(i).toString();
			}
			if(param.startsWith("&")) param=param.replaceFirst("&", "");
			if(StringUtils.isEmpty(param)||StringUtils.isEmpty(url)){
				CommonUtils.dismissLoadingDialog();
				CommonUtils.showShortToast(BasePayActivity.this, "支付信息有误");
				return;
			}
			ActivityLauncher.startPay(BasePayActivity.this,url,param);
		}else{
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(BasePayActivity.this, "支付信息有误");
		}
	}

	/**
	 * Expects a reply with "postlink" as the target URL and a "postinfo" object as the form
	 * fields; a missing link or unparsable JSON shows the error toast.
	 */
	final void alipayPay(String arg0){
		try {
			JSONObject json=new JSONObject(arg0);
			String postLink=json.optString("postlink");
			if(!StringUtils.isEmpty(postLink)){
				PayIntent(postLink,json.optJSONObject("postinfo"));
			}else{
				CommonUtils.dismissLoadingDialog();
				CommonUtils.showShortToast(BasePayActivity.this, "支付信息有误");
			}

		} catch (Exception e) {
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(BasePayActivity.this, "支付信息有误");
		}
	}

	final void yipiaolianPay(String arg0){
		try {
			JSONObject json=new JSONObject(arg0);
			// Replaces the stored order number with the reply's "order_no", which is empty when
			// the field is absent.
			thisOrderNum=json.optString("order_no");
			String pay_url=json.optString("pay_url");
			if(!StringUtils.isEmpty(pay_url)){
				// The reply's pay_url is URL-encoded, so it is decoded before being opened; 80 is
				// the request code that onActivityResult later matches.
				String payUrl = URLDecoder.decode(pay_url,"UTF-8");
				ActivityLauncher.startYiPiaoLianPayWeb(BasePayActivity.this,payUrl,"支付",80);
			}else{
				CommonUtils.dismissLoadingDialog();
				CommonUtils.showShortToast(BasePayActivity.this, "支付信息有误");
			}

		} catch (Exception e) {
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(BasePayActivity.this, "支付信息有误");
		}
	}

	/**
	 * Hook for subclasses. This version only toasts failures that carry a non-empty message, so
	 * the empty-message calls from the receiver and onActivityResult show nothing.
	 */
	public void payResult(String orderNum,int payType,boolean succ,String msg){
		if(!succ&&!StringUtils.isEmpty(msg)){
			CommonUtils.showShortToast(BasePayActivity.this, msg);
		}
	}

	public static final String playAcAction="weixin_play_ac";
	class PlayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(playAcAction)){
				String result=intent.getStringExtra("payResult");
				// Any "payResult" extra other than "success" counts as failure.
				if(result.equals("success")){
					CommonUtils.logDebug("PlayTest", "微信支付成功");
					payResult(thisOrderNum,thisPayType,true,"支付成功");
				}else{
					CommonUtils.logDebug("PlayTest", "微信支付失败");
					payResult(thisOrderNum,thisPayType,false,"");
				}
			}
		}
	};
	private PlayReceiver playReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter ift=new IntentFilter();
		ift.addAction(playAcAction);
		playReceiver=new PlayReceiver();
		// Registered here and released in onDestroy, so WeChat results are only handled while this
		// activity exists.
		registerReceiver(playReceiver, ift);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(playReceiver!=null){
			unregisterReceiver(playReceiver);
			playReceiver=null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both page returns report success with an empty message, whatever resultCode holds.
		if(requestCode==23){
			CommonUtils.logDebug("PlayTest", "支付宝页面返回");
			payResult(thisOrderNum,thisPayType,true,"");
		}else if(requestCode==80){
			CommonUtils.logDebug("PlayTest", "易票联页面返回");
			payResult(thisOrderNum,thisPayType,true,"");
		}
	}

	public boolean toPlay(int _payType,String orderNum,double payMoney,int _playType){
		boolean result=false;
		CommonUtils.logDebug("PlayTest", "orderno:"+orderNum);
		CommonUtils.logDebug("PlayTest", "payMoney:"+payMoney);
		thisPayType=_payType;
		thisOrderNum=orderNum;
		// Accepts types 0 to 4. Type 0 passes this check but matches no branch below, so no
		// pay_type is sent. The amount check applies only to types 1 and 2.
		if(_payType<0||_payType>4){
			CommonUtils.showShortToast(BasePayActivity.this, "请选择支付方式");
		}else if(StringUtils.isEmpty(orderNum)){
			CommonUtils.showShortToast(BasePayActivity.this, "订单号为空");
		}else if((_payType==1||_payType==2)&&payMoney<=0){
			CommonUtils.showShortToast(BasePayActivity.this, "支付金额不能小于0");
		}else{
			CommonUtils.showLoadingDialog(BasePayActivity.this, "正在获取支付参数...");
			RequestParams params=ApiClient.createParams("ToGetPlayKey");
			params.put("token", MyApplication.getInstance().getUser().getToken());
			params.put("type", _playType+"");
			if(_payType==1){
				params.put("pay_type", "1");
			}else if(_payType==2){
				params.put("pay_type", "2");
			}else if(_payType==3){
				params.put("pay_type", "3");
			}else if(_payType==4){
				params.put("pay_type", "4");
			}
			params.put("pay_orderno", orderNum);
			params.put("pay_money", payMoney+"");
			// Returns true only once this request is sent; the payment outcome arrives later
			// through httpListener.
			ApiClient.sendRequest("https://api.example/app/index.php", 74, params, httpListener);
			result=true;
		}
		return result;
	}

	public boolean toChongZhi(int _payType,double payMoney){
		// Starts true, so only an out-of-range type returns false. Unlike toPlay, this leaves
		// thisOrderNum and the amount unchecked and shows no loading dialog.
		boolean result=true;
		thisPayType=_payType;
		if(_payType<0||_payType>4){
			CommonUtils.showShortToast(BasePayActivity.this, "请选择支付方式");
			result=false;
		}else{
			RequestParams params=ApiClient.createParams("toChongZhi");
			params.put("token", MyApplication.getInstance().getUser().getToken());
			// Type 3 adds no pay_type here.
			if(_payType==1){
				params.put("pay_type", "1");
			}else if(_payType==2){
				params.put("pay_type", "2");
			}else if(_payType==4){
				params.put("pay_type", "4");
			}
			params.put("money", payMoney+"");
			ApiClient.sendRequest("https://api.example/app/index.php", 201, params, httpListener);
		}
		return result;
	}
}
