/*
 * Starts and tracks payments for the activities that extend this class. toChongZhi (a top-up) or
 * toPlay (paying an order) stores the pay type and order number and posts a request. httpListener
 * hands the server's reply to the branch for that type: Alipay through a second request and then
 * AlipayPayment, yipiaolianPay through a web page, WxPayUtil, or an immediate balance result.
 * Results come back through alipayHandler, the PlayReceiver broadcast or onActivityResult, and
 * each path ends in payResult, which subclasses can override. thisPayType and thisOrderNum are
 * shared by all of these paths, so a second call made before the first result arrives overwrites
 * the values the first payment reports with.
 */
package com.dalralio.lawyerapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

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
import com.dalralio.lawyerapp.utils.alipay.AlipayPayment;
import com.dalralio.lawyerapp.utils.alipay.AlipayResult;
import com.dalralio.lawyerapp.utils.wxpay.WxPayUtil;

import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayActivity2 extends BaseActivity{
	/**
	 * Action of the broadcast that PlayReceiver handles. The sender must add a "payResult" extra,
	 * and the value "success" means the WeChat payment succeeded.
	 */
	public static final String playAcAction="weixin_play_ac";
	
	WxPayUtil wxpayUtil;
	AlipayPayment myAlipayUtils;
	
	/**
	 * -1 means no payment has been started. toChongZhi or toPlay sets it, and the listeners read
	 * it later when a reply or result arrives.
	 */
	int thisPayType=-1;
	/**
	 * Set by toPlay, or replaced by yipiaolianPay with the server's order_no. Every result is
	 * reported with it.
	 */
	String thisOrderNum="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 注册一个广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(playAcAction);
		playReceiver=new PlayReceiver();
		// The receiver stays registered for the whole life of the activity, so a result that
		// arrives while another activity is on top is still seen. onDestroy unregisters it.
		registerReceiver(playReceiver, filter); 
	}
	
	private PlayReceiver playReceiver;
	/**
	 * 支付结果展示
	 */
	public void payResult(String orderNum,int paytype,boolean result,String text){
		// Only failures with non-empty text are shown. Success, and failures with empty text, stay
		// silent unless a subclass overrides this method.
		if(!result){
			if(!StringUtils.isEmpty(text))
			CommonUtils.showShortToast(this,text);
		}
	}
	
	private ApiCallback httpListener=new ApiCallback(){
		@Override
		public void onComplete(String result, int tag) {
			// Tags 201 and 74 are the replies to toChongZhi and toPlay. Tag 119 is the reply to
			// the second Alipay request that alipayPay sends.
			switch (tag) {
			case 201:
			case 74:
				CommonUtils.logDebug("PlayTest", "获取到了支付参数");
				if(thisPayType==1)
					alipayPay(result);
				else if(thisPayType==4){
					yipiaolianPay(result);
				}
				else if(thisPayType==2){
					CommonUtils.dismissLoadingDialog();
					if(wxpayUtil==null)
						wxpayUtil=new WxPayUtil(BasePayActivity2.this);
					wxpayUtil.startPay(result);
				}else if(thisPayType==3){
					CommonUtils.dismissLoadingDialog();
					// A balance payment completes on this reply alone. A checked item means it was
					// paid, and the reply also carries the new balance.
					SelectItem item=JsonParser.parseResult(result);
					if(item.isChecked()){
						//设置最新的余额
						setmoney(result);
						payResult(thisOrderNum,thisPayType,true,"支付成功");
					}else{
						String text=item.getText();
						if(!StringUtils.isEmpty(text))
							payResult(thisOrderNum,thisPayType,false,text);
						else
							payResult(thisOrderNum,thisPayType,false,"支付失败");
					}
				}
				break;
			case 119:
				CommonUtils.logDebug("PlayTest", "支付宝再次获取到的支付参数 reponse:"+result);
				// The reply starts a payment only while myAlipayUtils is null, that is, for the
				// first Alipay payment in this activity.
				if(myAlipayUtils==null){
					myAlipayUtils = new AlipayPayment(BasePayActivity2.this,alipayHandler);
					CommonUtils.logDebug("PlayTest", "parseAlipayData:"+result);
					myAlipayUtils.pay(result);
				}
			}
		}

		public void onCancel() {}
		
		@Override
		public void onError(Exception e, int tag) {
			// Maps each error to a message: ApiUnknownException shows its own message in a dialog,
			// ApiErrorException shows the no-network text, and any other error shows the
			// connection-failure text.
			if(e instanceof ApiUnknownException){
				DialogUtils.showMessageDialog(BasePayActivity2.this, e.getMessage());
			} else if(e instanceof ApiErrorException){
				CommonUtils.showShortToast(BasePayActivity2.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(BasePayActivity2.this, getString(R.string.link_fall));
			}
		}
	};

	
	/**
	 * 设置最新的余额
	 */
	protected void setmoney(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// optString returns "" when the "money" key is missing, so the stored balance becomes
			// empty in that case.
			MyApplication.getInstance().getUser().setMoney(json.optString("money"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler alipayHandler=new Handler(){
		public void handleMessage(Message msg) {
			// AlipayPayment was created with this handler. what 1 carries Alipay's raw result
			// string, and what 2 carries a failure message.
			switch (msg.what) {
			case 1:
				AlipayResult payResult = new AlipayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					CommonUtils.logDebug("PlayTest", "支付宝支付成功");
					payResult(thisOrderNum,thisPayType,true,"支付成功");
				} else if(TextUtils.equals(resultStatus, "8000")){
					CommonUtils.logDebug("PlayTest", "支付宝 支付结果确认中");
					Toast.makeText(BasePayActivity2.this,
							"支付结果确认中", Toast.LENGTH_LONG).show();
				}else{
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					CommonUtils.logDebug("PlayTest", "支付宝 支付失败");
					payResult(thisOrderNum,thisPayType,false,"支付失败");
				}
				break;
			case 2:
				CommonUtils.logDebug("PlayTest", "支付宝 支付失败");
				payResult(thisOrderNum,thisPayType,false,(String) msg.obj);
				break;
			}
		}
	};
	final void alipayPay(String result){
		// isok stays false on every failed path, including parse exceptions that are swallowed, so
		// the user sees one error toast.
		boolean isok=false;
		try {
			JSONObject json=new JSONObject(result);
			// The reply needs both signlink and a postinfo object. Each postinfo key becomes a
			// form field. For example, {"signlink":"u","postinfo":{"a":"1"}} posts a=1 to u with
			// tag 119.
			String alipayweb=json.optString("signlink");
			if(!StringUtils.isEmpty(alipayweb)){
				JSONObject post=json.optJSONObject("postinfo");
				if(post!=null){
					RequestParams par=new RequestParams();
					Iterator<?> iter=post.keys();
					while (iter.hasNext()) {
						String str = iter.next().toString();
						par.put(str, post.optString(str));
					}
					ApiClient.sendRequest(alipayweb,119,par,httpListener);
					isok=true;
				}
			}

		} catch (Exception e) {
		}
		if(!isok){
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(BasePayActivity2.this, "支付信息有误");
		}
	}
	
	/**
	 * 易票联支付
	 * @param result
	 */
	final void yipiaolianPay(String result){
		try {
			JSONObject json = new JSONObject(result);
			// The server's order number replaces the one passed to toPlay, and it becomes "" if
			// the key is missing.
			thisOrderNum=json.optString("order_no");
			String weburl = json.optString("pay_url");
			if(!StringUtils.isEmpty(weburl)){
				// pay_url arrives URL-encoded. Request code 80 is the one that onActivityResult
				// waits for.
				weburl = URLDecoder.decode(weburl, "UTF-8");
				ActivityLauncher.startYiPiaoLianPayWeb(this, weburl, "支付", 80);
				return;
			}
		} catch (Exception e) {}
		
		CommonUtils.dismissLoadingDialog();
		CommonUtils.showShortToast(this, "支付信息有误");
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 23) {
			
		} else if (requestCode == 80) {
			CommonUtils.logDebug("PlayTest", "易票联页面返回");
			payResult(thisOrderNum,thisPayType,true,"");
		}
	}
	
	
	
	
	/**
	 * 充值到余额的方法
	 * 
	 * @param paytype   充值支付方式  1支付宝，2微信 4 易票联    支付宝，微信，易票联 唤醒支付，生成订单这里都调用这里
	 * @param money   充值金额
	 * 
	 * @return true 能够支付 false 其他错误，显示错误信息
	 */
	public boolean toChongZhi(int paytype, double money) {
		thisPayType = paytype;
		// Accepts 0 to 4, but pay_type is only added for 1, 2 and 4. Types 0 and 3 are sent
		// without it.
		if (paytype > -1 && paytype < 5) {
			RequestParams par = ApiClient.createParams("toChongZhi");
			par.put("token", MyApplication.getInstance().getUser().getToken());
			if (paytype == 1)
				par.put("pay_type", "1");
			else if (paytype == 2)
				par.put("pay_type", "2");
			else if (paytype == 4)
				par.put("pay_type", "4");

			// A double is turned into text, so 10 is sent as "10.0".
			par.put("money", money + "");
			
			ApiClient.sendRequest("https://api.example/service/index.php", 201, par, httpListener);

			return true;
		} else {
			CommonUtils.showShortToast(this, "请选择支付方式");
			return false;
		}
	}
	
	/**
	 * 调用这个方法去支付
	 * 
	 * @param paytype
	 *            支付方式 1支付宝，2微信 3余额 支付
	 * @param orderno
	 *            订单号
	 * @param paymoney
	 * 
	 * @return true 能够支付 false 其他错误，显示错误信息
	 */
	public boolean toPlay(int paytype, String orderno, double paymoney,int type) {
		CommonUtils.logDebug("PlayTest", "orderno:"+orderno);
		CommonUtils.logDebug("PlayTest", "payMoney:"+paymoney);
		thisPayType=paytype;
		thisOrderNum=orderno;
		// Type 0 passes this check and is sent without a pay_type field.
		if(paytype<0||paytype>4){
			CommonUtils.showShortToast(this, "请选择支付方式");
			return false;
		}else if(StringUtils.isEmpty(orderno)){
			CommonUtils.showShortToast(this, "订单号为空");
			return false;
		}
		RequestParams par=ApiClient.createParams("ToGetPlayKey");
		par.put("token", MyApplication.getInstance().getUser().getToken());
		par.put("type", type+"");
		if(paytype==1)
			par.put("pay_type", "1");
		else if(paytype==2)
			par.put("pay_type", "2");
		else if(paytype==3)
			par.put("pay_type", "3");
		else if(paytype==4)
			par.put("pay_type", "4");
		
		par.put("pay_orderno", orderno);
		par.put("pay_money", paymoney+"");
		ApiClient.sendRequest("https://api.example/service/index.php", 74, par, httpListener);
		return true;
	}
	
	
	
	private class PlayReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(playAcAction)) {
				String payResult=intent.getStringExtra("payResult");
				// An intent without the "payResult" extra makes getStringExtra return null, and
				// that null is dereferenced here.
				if(payResult.equals("success")){
					CommonUtils.logDebug("PlayTest", "微信支付成功");
					payResult(thisOrderNum,thisPayType,true,"支付成功");
					
				}else{
					CommonUtils.logDebug("PlayTest", "微信支付失败");
					payResult(thisOrderNum,thisPayType,false,"");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field stops a second unregister if onDestroy runs again.
		if(playReceiver!=null){
			unregisterReceiver(playReceiver);
			playReceiver=null;
		}
	}
}
