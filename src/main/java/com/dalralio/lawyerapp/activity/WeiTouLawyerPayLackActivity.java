/*
 * Shows the amounts of an existing order, lets the user pick one of four payment methods, pays
 * through the inherited toPlay and handles the outcome in payResult. The order data arrives as an
 * Intent HashMap, which is required and without which the screen closes. It comes with a
 * LawyerInfo and a fromWho code that picks the follow-up step. Two methods are confirmed by
 * querying the server: one through an order-detail poll retried once via a Handler, the other
 * through a status check. Replies to the requests made here go to httpListener, which dispatches
 * on the tag. Then, depending on fromWho, it opens the lawyer chooser (phone consult,
 * representative) or sends a select-lawyer request (entrust).
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.LawyerInfo;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 *  委托律师咨询支付不足界面
 */
public class WeiTouLawyerPayLackActivity extends BasePayActivity2 implements View.OnClickListener
{
	/**
	 * Read only on the entrust path, where toSelectLawyer sends its uid.
	 */
	private LawyerInfo info;
	private ImageView back;
	private LinearLayout ll_alipay,ll_wechat,ll_yuer,ll_yipaoliang,ll_youhuijian;
	private TextView alipay,wechat,yuer,yipaoliang,enter;
	private int payType = 2;//付款方式：默认是余额
	private TextView tv_xufu,tv_shifu,tv_youhui;
	/**
	 * Order data from the Intent. Keys read here are amount, real_amount, youhuiprice,
	 * pay_orderno, orderid and is_pay_another, each cast to String.
	 */
	private HashMap infoMap;
	public static final int FROM_PHONE_ZIXUN = 1;//手机咨询
	public static final int FROM_WEITUO = 2;//委托
	public static final int FROM_LAWYER_DAIBIAO = 3;//请律师出庭-委托代表律师的支付
	/**
	 * Source-screen code from the Intent, or 0 when absent. The value 0 matches none of the FROM_
	 * constants, so no follow-up branch runs for it.
	 */
	int fromWho = 0;	

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.lawyer_pay_lack );
		fromWho = getIntent().getIntExtra("fromWho",0);
		infoMap = (HashMap) getIntent().getSerializableExtra( "infoMap" );
        info = (LawyerInfo) getIntent().getSerializableExtra( "info" );
        // Without infoMap nothing can be shown or paid, so the screen exits before initView reads
        // it.
        if(infoMap==null){
        	CommonUtils.showShortToast( this, "信息错误" );
        	finish();
        	return;
        }
		initView();
	}
	
	private void initView()
	{
		back = (ImageView) findViewById( R.id.iv_back );
		ll_alipay = (LinearLayout) this.findViewById( R.id.ll_alipay );
		ll_wechat = (LinearLayout)this.findViewById(  R.id.ll_wechat );
		ll_yuer= (LinearLayout) this.findViewById( R.id.ll_yuer );
		ll_yipaoliang = (LinearLayout) this.findViewById( R.id.ll_yipaoliang );
		ll_youhuijian = (LinearLayout)this.findViewById(  R.id.ll_youhuijian );
		
		alipay = (TextView)this.findViewById(  R.id.alipay );
		wechat = (TextView)this.findViewById(  R.id.wechat );
		yuer = (TextView) this.findViewById( R.id.yuer );
		yipaoliang = (TextView) this.findViewById( R.id.yipaoliang );
		enter = (TextView)this.findViewById(  R.id.tv_confirm_pay );
		tv_xufu = (TextView) this.findViewById( R.id.tv_xufu );
		tv_shifu = (TextView) this.findViewById( R.id.tv_shifu );
		tv_youhui = (TextView) this.findViewById( R.id.tv_youhui );
		
		tv_xufu.setText( "￥"+(String) infoMap.get( "amount" ) );
		tv_shifu.setText( "￥"+(String) infoMap.get( "real_amount" ) );
		tv_youhui.setText( "-￥"+(String) infoMap.get( "youhuiprice" ) );
		// The discount row is shown only for phone consultations and representative payments.
		if(fromWho == FROM_PHONE_ZIXUN || fromWho == FROM_LAWYER_DAIBIAO){
			ll_youhuijian.setVisibility( View.VISIBLE );
		}
		

		back.setOnClickListener( this );
		ll_alipay.setOnClickListener( this );
		ll_wechat.setOnClickListener( this );
		ll_yuer.setOnClickListener( this );
		ll_yipaoliang.setOnClickListener( this );
		enter.setOnClickListener( this );
		
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
		case R.id.iv_back:
			finishActivity();
			break;
		// Each method row highlights its own icon, clears the other three and records payType.
		case R.id.ll_wechat:
			yuer.setBackgroundResource( R.drawable.zhifu_icon_wu);
			alipay.setBackgroundResource( R.drawable.zhifu_icon_wu);
			wechat.setBackgroundResource(  R.drawable.zhifu_icon_you);
			yipaoliang.setBackgroundResource( R.drawable.zhifu_icon_wu );
			payType = 0;// 微信支付
			break;
		case R.id.ll_alipay:
			yuer.setBackgroundResource( R.drawable.zhifu_icon_wu );
			alipay.setBackgroundResource( R.drawable.zhifu_icon_you);
			wechat.setBackgroundResource(  R.drawable.zhifu_icon_wu);
			yipaoliang.setBackgroundResource( R.drawable.zhifu_icon_wu );
			payType = 1;// 支付宝
			break;

		case R.id.ll_yipaoliang:
			yuer.setBackgroundResource( R.drawable.zhifu_icon_wu );
			alipay.setBackgroundResource( R.drawable.zhifu_icon_wu);
			wechat.setBackgroundResource( R.drawable.zhifu_icon_wu);
			yipaoliang.setBackgroundResource( R.drawable.zhifu_icon_you );
			payType = 3;// 溢跑量支付
			break;

		case R.id.ll_yuer:
			yuer.setBackgroundResource( R.drawable.zhifu_icon_you);
			alipay.setBackgroundResource( R.drawable.zhifu_icon_wu);
			wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
			yipaoliang.setBackgroundResource( R.drawable.zhifu_icon_wu );
			payType = 2;// 余额支付
			break;
		case R.id.tv_confirm_pay:
			try {
				// A missing or non-numeric real_amount throws here, the catch swallows the
				// exception and no payment starts.
				double price = Double.parseDouble( (String) infoMap.get( "real_amount" ) );
				// payType maps to the first toPlay argument: 0 to 2, 1 to 1, 2 to 3 and 3 to 4.
				// The last argument is always 1.
				if(payType == 0){//微信支付
					toPlay(2, (String) infoMap.get( "pay_orderno" ), price, 1);
				}else if (payType==1) {//支付宝支付
					toPlay(1, (String) infoMap.get( "pay_orderno" ), price, 1);
				}else if (payType==2) {//余额支付
					toPlay(3, (String) infoMap.get( "pay_orderno" ), price, 1);
				}else if (payType==3) {//溢跑量支付
					toPlay(4, (String) infoMap.get( "pay_orderno" ), price, 1);
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}

	}

	private ApiCallback httpListener = new ApiCallback()
	{
		@Override
		public void onError( Exception e, int tag )
		{
			CommonUtils.dismissLoadingDialog();
			// The two checks are independent, so an ApiUnknownException gets its message dialog
			// plus one of the two toasts.
			if ( e instanceof ApiUnknownException )
			{
				DialogUtils.showDialog( WeiTouLawyerPayLackActivity.this, e.getMessage() );
			}
			if (e instanceof ApiErrorException)
	        {
				CommonUtils.showShortToast( WeiTouLawyerPayLackActivity.this, getString( R.string.not_network ));
	        }else
	        {
	        	CommonUtils.showShortToast( WeiTouLawyerPayLackActivity.this, getString( R.string.link_fall ) );
	        }  
		}

		@Override
		public void onComplete( String content, int tag )
		{
			// 82 is GET_ORDER_INFO, the reply to the order-detail query sent by
			// checkAlipyIsPaySuccess.
			if (82 == tag)
			{
				CommonUtils.logDebug("alipayPay", "detail ："+content);
				CommonUtils.logDebug("alipayPay", "getFundTimes:" + getFundTimes);
				boolean isPaySuccess = false;
				try {
					JSONObject childJson = new JSONObject( content );
					if(childJson!=null){
						JSONObject subJson = childJson.optJSONObject( "data" );
						if(subJson!=null){
							int order_status = subJson.optInt( "status" );
							// Only data.status equal to 1 counts as paid. A missing data object or
							// status reads as unpaid.
							if( order_status == 1){//付款成功
								isPaySuccess = true;
								CommonUtils.dismissLoadingDialog();
								if(fromWho == FROM_PHONE_ZIXUN || fromWho == FROM_LAWYER_DAIBIAO){
									paySuccess1();
								}else if (fromWho == FROM_WEITUO) {
									paySuccess2();
								}
							}
						}
					}
				} catch (JSONException e) {
					CommonUtils.dismissLoadingDialog();
					e.printStackTrace();
				}
				// Retries once. payResult resets getFundTimes to 0; the first unpaid reply raises
				// it to 1 and schedules one more query after 1000 ms; a second unpaid reply only
				// closes the dialog. A body that is not JSON also lands here, so each payment gets
				// at most two queries.
				if(isPaySuccess==false){//支付失败
					if (getFundTimes < 1) {
						getFundTimes++;
						fundHandler.sendEmptyMessageDelayed(1, 1000);
					} else {
						CommonUtils.dismissLoadingDialog();
					}
				}
			}else if(EDIT_YIPAOLIANG_PAY==tag){
				CommonUtils.dismissLoadingDialog();
				CommonUtils.logDebug( "YiPiaoLiang", "detail ："+content );
				SelectItem bean = JsonParser.parseResult(content);
				if(bean.isChecked()){
					if(fromWho == FROM_PHONE_ZIXUN || fromWho == FROM_LAWYER_DAIBIAO){
						paySuccess1();
					}else if (fromWho == FROM_WEITUO) {
						paySuccess2();
					}
				}else{
					String failStr = bean.getText();
					if(StringUtils.isEmpty( failStr )){
						CommonUtils.showShortToast( WeiTouLawyerPayLackActivity.this, "支付失败" );
					}else{
						CommonUtils.logDebug( "failStr", "failStr=="+failStr );
						CommonUtils.showShortToast( WeiTouLawyerPayLackActivity.this, failStr );
					}
				}
			}else if (tag==REQUEST_MULIT_SELECT_LAWYER_RLYI) {
				CommonUtils.dismissLoadingDialog();
				try {
					JSONObject childJson = new JSONObject( content );
					String state = childJson.optString("result");
					if (state.equals("SUCCESS")||state.equals("success"))
					{
							CommonUtils.showShortToast( WeiTouLawyerPayLackActivity.this, "支付成功,等待律师服务" );
							CommonUtils.logDebug("WeiTouLawyerPayLackActivity.this", childJson.optString("reason"));
							setResult(100);
							ActivityLauncher.startOrderManager( WeiTouLawyerPayLackActivity.this, 2 );
							finish();
					}else {
						String reason = childJson.optString("reason");
						if (!StringUtils.isEmpty(reason)) {
							CommonUtils.logDebug("failStr", "failStr=="+reason);
							CommonUtils.showShortToast(WeiTouLawyerPayLackActivity.this, reason);
						}else {
							CommonUtils.showShortToast( WeiTouLawyerPayLackActivity.this, "选择律师失败" );
						}
					}
				} catch (Exception e) {
				}
			}

		}

		public void onCancel()
		{
			CommonUtils.dismissLoadingDialog();

		}
	};
	
	/**
	 * Retry counter for the order-detail poll, shared by payResult, the reply handler and
	 * fundHandler.
	 */
	int getFundTimes = 0;
	/**
	 * Built while the activity is constructed, so it binds to the main thread's looper and the
	 * delayed retry runs there. Message 1 triggers another order-detail query.
	 */
	Handler fundHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			if (msg.what == 1)
			{
				checkAlipyIsPaySuccess();
			}
		}
	};
	
	/**
	 * 检测支付宝订单是否支付成功
	 */
	final void checkAlipyIsPaySuccess()
	{
		CommonUtils.logDebug("alipayPay", "orderid:"+(String) infoMap.get( "orderid" ));
		CommonUtils.showLoadingDialog( WeiTouLawyerPayLackActivity.this, getResources().getString( R.string.wait ) );

        // Each query reopens the loading dialog; the poll branch in httpListener decides when to
        // close it.
        final RequestParams params = ApiClient.createParams( "getOrderDetail" );
        params.put( "token", MyApplication.getInstance().getUser().getToken() );
        params.put( "utype", "1" );
        params.put( "id", (String) infoMap.get( "orderid" ) );

        ApiClient.sendRequest( "https://api.example/service/index.php", GET_ORDER_INFO, params, httpListener );
	}
	
	private void checkYiPiaoLiangIsPaySuccess()
	{
		CommonUtils.showLoadingDialog( WeiTouLawyerPayLackActivity.this, getResources().getString( R.string.wait ) );

        final RequestParams params = ApiClient.createParams( "checkYiPiaoLiangPayStatus" );
        params.put( "type", "1" );
        params.put( "order_no", (String) infoMap.get( "pay_orderno" ) );

        ApiClient.sendRequest( "https://api.example/service/index.php", EDIT_YIPAOLIANG_PAY, params, httpListener );
	}
	
	/**
	 * Reply tags for the order-detail poll and the status check, compared against in httpListener.
	 */
	static final int GET_ORDER_INFO = 82;
	static final int EDIT_YIPAOLIANG_PAY=236;

	final void paySuccess1()
	{
		CommonUtils.showShortToast(this, "支付成功");
		// The && short-circuits, so is_pay_another is read only for phone consultations, and
		// infoMap must contain it there. check is true only when that value is "1".
		boolean check = (fromWho == FROM_PHONE_ZIXUN) && ((String) infoMap.get( "is_pay_another" )).equals( "1" );
		ActivityLauncher.startLawyerChoose(this, fromWho, (String) infoMap.get( "orderid" ), check);
		// Result code 100 is also set after a successful lawyer selection.
		setResult(100);
		finish();
	}
	
	final void paySuccess2()
	{
		toSelectLawyer();
	}

	@Override
	public void payResult( String orderType, int payWay, boolean success,String failStr )
	{
		// A failed payment shows the failure text, or a generic message when it is empty, and goes
		// no further.
		if(!success){
			if(StringUtils.isEmpty( failStr )){
				CommonUtils.showShortToast( this, "支付失败" );
			}else{
				CommonUtils.showShortToast( this, failStr );
			}
			return;
		}
		// For phone consultations and representatives, payWay 2 and 3 count as done at once and
		// open the lawyer chooser. payWay 1 resets the retry counter and polls the order, and 4
		// runs the status check. The entrust branch below follows the same pattern but ends in
		// paySuccess2.
		if(fromWho == FROM_PHONE_ZIXUN || fromWho == FROM_LAWYER_DAIBIAO){
			//手机，代表支付回调
			if(payWay==1){
				getFundTimes = 0;
				checkAlipyIsPaySuccess();
			}else if(payWay==2){
				paySuccess1();
			}else if(payWay==3){
				paySuccess1();
			}else if (payWay==4) {
				checkYiPiaoLiangIsPaySuccess();
			}
		}else if (fromWho == FROM_WEITUO) {
			//委托的支付回调
			if(payWay==1){
				getFundTimes = 0;
				checkAlipyIsPaySuccess();
			}else if(payWay==2){
				paySuccess2();
			}else if(payWay==3){
				paySuccess2();
			}else if (payWay==4) {
				checkYiPiaoLiangIsPaySuccess();
			}
		}
		
		
	}
	
	private static final int REQUEST_MULIT_SELECT_LAWYER_RLYI = 1234;
	
	/** 选择律师 **/
	private void toSelectLawyer() {
		// info must be non-null here; its uid is sent together with the order id.
		CommonUtils.logDebug("WeiTouLawyerPayLackActivity", "uid:" + info.getUid() + "--id:" + info.getId() + "orderid=" + (String) infoMap.get("orderid"));
		CommonUtils.showLoadingDialog( WeiTouLawyerPayLackActivity.this, getString(R.string.wait) );
		
		final RequestParams params2 = ApiClient.createParams( "SelectLawyer2" );
		params2.put( "token", MyApplication.getInstance().getUser().getToken() );
		params2.put( "uid", info.getUid() );
		params2.put( "id", (String) infoMap.get("orderid") );
		ApiClient.sendRequest( "https://api.example/service/index.php", REQUEST_MULIT_SELECT_LAWYER_RLYI, params2, httpListener );
	}

}
