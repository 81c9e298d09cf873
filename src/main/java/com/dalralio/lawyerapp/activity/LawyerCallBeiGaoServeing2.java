/*
 * Runs the in-call screen where a lawyer phones a notified party for an order and reports the
 * service's start, end or cancellation to the server. Tapping the call button first sends a start
 * request; its success stores the server's service id and dials through the VoIP SDK. The SDK
 * listener then drives the tip text, the "end service" button and a countdown from the call state.
 * httpListener tells the three server requests apart by request code (77 start, 78 end, 200
 * cancel). The fields serviceId, mCurrentCallId, callIsBeJieTing and isEndServerAfterEndCall are
 * shared between these callbacks and decide what each button does next.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.im.login.YunConnector;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AppCountDownTimer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPCallManager.CallType;
import com.yuntongxun.ecsdk.ECVoIPCallManager.ECCallState;
import com.yuntongxun.ecsdk.ECVoIPCallManager.OnVoIPListener;
import com.yuntongxun.ecsdk.ECVoIPCallManager.VoIPCall;
import com.yuntongxun.ecsdk.VideoRatio;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerCallBeiGaoServeing2 extends BaseActivity implements
		OnClickListener {

	private ImageView back, iv_loudspeaker, iv_lawyer_head;
	private LinearLayout ll_loudspeaker, ll_end_call, ll_later_service;
	LinearLayout ll_call, ll_countdown;

	TextView tv_time, tv_tip;
	private TextView  tv_client_name, tv_info_title, tv_info1, tv_info2, tv_money1, tv_money2;
	
	TextView view_endServer;// 结束服务
	
	private TextView tv_over_tip;//服务已结束

	// 倒计时时长，单位毫秒（默认10分钟）
	private long daojishiTime = 10 * 60 * 1000;
	/**
	 * Created when the call is answered, then cancelled and set to null by afterCallEnd,
	 * endService and onDestroy, so a non-null value means a countdown is running.
	 */
	private AppCountDownTimer myCountDownTime;// 倒计时

	private String orderId = "";// 订单号
	private String beigaoName = "";// 被告知人姓名
	String beigaoPhone = "";// 被告知人电话
	
	
	private String client_name = "";// 委托人姓名
	private double basePrice = 0;// 基础费用
	private double jianliPrice = 0;// 奖励费用
	
	
	/**
	 * Empty until the start request succeeds; onClick uses this to skip a second start request on
	 * redial, and endService and cancleService refuse to send without it.
	 */
	String serviceId="";// 服务开始后服务器返回的id

	/**
	 * Becomes true only when the start request succeeds; thisFinishOption uses it to ask before
	 * leaving.
	 */
	boolean serverIsStarted=false;//服务是否已经开始
	
	
	Dialog myDialog;// 提示用户是否取消服务的对话框
	
	
	/**
	 * Mirrors the speaker icon; before a call it only records the choice, and callPhone applies it
	 * to the SDK when dialing.
	 */
	private boolean userSetLoudSpeakerIsOpen=false;// 用户是否开启扬声器
	
	/**
	 * 接口响应回调方法实例化
	 */
	private ApiCallback httpListener = new ApiCallback() {

		// Runs for every response to the three requests, and first closes the loading dialog that
		// each request opened.
		@Override
		public void onComplete(String result, int requestCode) {

			CommonUtils.dismissLoadingDialog();

			/**
			 * 服务开始
			 */
			if (requestCode == 77) {
				// {"result":"success","data":{"id":"16"}}
				// id是此服务在后台保存 的id
				boolean isSuccess = false;
				// Default message, kept when the JSON cannot be parsed or the server gives no
				// reason.
				String toast="通知服务器失败，请重新拨打电话";// 吐司
				try {
					JSONObject object = new JSONObject(result);
					String jieguo = object.optString("result");
					// Only the exact strings "success" and "SUCCESS" count; any other value,
					// including a missing field, takes the failure branch.
					if (jieguo.equals("success") || jieguo.equals("SUCCESS")) {
						isSuccess = true;
						JSONObject object2 = object
								.optJSONObject("data");
						// The service id is stored before dialing so that later end or cancel
						// requests can name this service.
						serviceId = object2.optString("id");
						
						CommonUtils.logDebug("PhoneTesh_ZiXunTest", "serviceId:"+serviceId);
						
						serverIsStarted=true;// 表示服务已经开始
						isSuccess = true;
						// 通知服务器开始后，再拨打电话
						callPhone(beigaoPhone);
					} else {
						// On failure the server's reason text and code are read; codes "0014" and
						// "0011" close the screen instead of allowing a retry.
						String hint = object.optString("reason");
						String hintCode = object.optString("code");

						// code 为 0014 或 0011 时，关闭界面
						if (hintCode.equals("0014") || hintCode.equals("0011")) {
							CommonUtils.showShortToast(
									LawyerCallBeiGaoServeing2.this, hint);
							finishActivity();
							return;
						} else {
							if (StringUtils.isEmpty(hint)) {
								toast="通知服务器失败，请重新拨打电话";
							} else {
								toast="通知服务器失败，请重新拨打电话（"+hint+"）";
							}
						}
					}
				} catch (JSONException e) {
					toast="通知服务器失败，请重新拨打电话";
					e.printStackTrace();
				}
				// On any start failure the call button is clickable again, because onClick removed
				// its listener before sending the request.
				if (!isSuccess) {
					CommonUtils.showShortToast(LawyerCallBeiGaoServeing2.this,
							toast);
					tv_tip.setText("通知服务器失败，请重新拨打电话");
					ll_call.setOnClickListener(LawyerCallBeiGaoServeing2.this);
				}
				// 结束服务
			} else if (requestCode == 78) {

				boolean isSuccess = false;
				try {
					JSONObject object = new JSONObject(result);
					// The end request also accepts "update" as success, besides the two
					// start-success spellings.
					String jieguo = object.optString("result");
					// 结束成功的时候，返回的是update。。。
					if (jieguo.equals("update") || jieguo.equals("success")
							|| jieguo.equals("SUCCESS")) {
						isSuccess = true;
					} else {
						String hint = object.optString("reason");
						String hintCode = object.optString("code");

						// code 为 0014 或 0011 时，关闭界面
						if (hintCode.equals("0014") || hintCode.equals("0011")) {
							CommonUtils.showShortToast(
									LawyerCallBeiGaoServeing2.this, hint);
							finishActivity();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (isSuccess) {
					// Result code 100 is returned to the caller only on a successful end; every
					// other exit finishes without it.
					setResult(100);
					finishActivity();
				} else {
					CommonUtils.showShortToast(LawyerCallBeiGaoServeing2.this,
							"结束服务失败");
				}

				// 服务未完成退出，取消服务
			} else if (requestCode == 200) {

				// The cancel response is parsed by JsonParser into a SelectItem whose checked
				// flag, text and hint are read here as success, message and code.
				SelectItem item = JsonParser.parseResult(result);
				// 用户取消服务成功
				if (item.isChecked()) {
					finishActivity();
				} else {
					String hint = item.getText();
					String code = item.getHint();
					// code 为 0014 或 0011 时，关闭界面
					if (code.equals("0014") || code.equals("0011")) {
						CommonUtils.showShortToast(
								LawyerCallBeiGaoServeing2.this, hint);
						finishActivity();
					} else {
						if (StringUtils.isEmpty(hint)) {
							CommonUtils.showShortToast(
									LawyerCallBeiGaoServeing2.this, "取消本次服务失败");
						} else {
							CommonUtils.showShortToast(
									LawyerCallBeiGaoServeing2.this, hint);
						}
					}
				}
			}
		}

		// Network and API failures for all three request codes arrive here.
		@Override
		public void onError(Exception error, int requestCode) {

			CommonUtils.dismissLoadingDialog();

			// 服务开始时，通知服务器失败
			if (requestCode == 77) {

				// Only a failed start request restores the call button; end and cancel failures
				// leave the screen as it was so the user can try again.
				CommonUtils.showShortToast(LawyerCallBeiGaoServeing2.this,
						"通知服务器失败，请重新拨打电话");
				tv_tip.setText("通知服务器失败，请重新拨打电话");
				ll_call.setOnClickListener(LawyerCallBeiGaoServeing2.this);
			}

			// An ApiUnknownException gets an error dialog and then also the generic link-failure
			// toast below, since the else branch covers every error that is not an
			// ApiErrorException.
			if (error instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(LawyerCallBeiGaoServeing2.this,
						error.getMessage());
			}

			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerCallBeiGaoServeing2.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerCallBeiGaoServeing2.this,
						getString(R.string.link_fall));
			}
		}

		public void onCancel() {

		}
	};

	/**
	 *  云通讯，拨打、通话回调
	 */
	private OnVoIPListener voipListener=null;

	/**
	 * Routes every tap on the screen; ll_call, the end-service button and the back icon carry most
	 * of the flow.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			thisFinishOption();
			break;
		case R.id.ll_call:// 通知服务器，开始拨打被告人电话
			// Checks run in order and stop at the first problem: order id, phone number, SDK
			// listener, then whether the VoIP client is connected.
			if (StringUtils.isEmpty(orderId)) {
				CommonUtils.showShortToast(this, "订单号有误");
			}else if (StringUtils.isEmpty(beigaoPhone)) {
				CommonUtils.showShortToast(this, "电话号码有误");
				tv_tip.setText("电话号码有误");
			}else if (voipListener==null) {
				CommonUtils.showShortToast(this, "云通讯配置有误");
				tv_tip.setText("抱歉，呼叫失败");
			}else if(!YunConnector.isConnected()){
				CommonUtils.showShortToast(this, "云通讯未登录");
			}else {
				
				// Removing the listener blocks repeated taps while a request or call is in
				// progress; every failure path and afterCallEnd sets it back.
				ll_call.setOnClickListener(null);
				// 若服务ID不为空，表示服务器已经被通知过了
				if (StringUtils.isEmpty(serviceId)) {
					// 服务开始
					startService();
				}else {
					// 若被通知过，直接打电话
					callPhone(beigaoPhone);
				}
			}
			break;
		case R.id.ll_loudspeaker:// 打开/关闭扬声器
			changeLoudSpeakerStatus();
			break;
		case R.id.ll_end_call:// 挂断电话,并关闭计时器
			endCall();
			break;

		case R.id.view_endServer:// 结束服务
			// Once a call has been answered the button ends the call and reports a normal end;
			// before that it asks whether to cancel the service. callIsBeJieTing is cleared only
			// in onCreate, so it stays true after the call hangs up.
			if (callIsBeJieTing) {
				endCallAndEndServer();
			}else {
				showCancleDailog();
			}
			break;

		default:
			break;
		}
	}

	// onCreate==================================================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_user_serveing);

		// 服务期间，不抢单
		IndexLawyerQiandan.isPauseQiangdang = true;

		// The order id and phone come from the starting intent; either one missing closes the
		// screen before any view is set up.
		orderId = getIntent().getStringExtra("orderId");
		beigaoName = getIntent().getStringExtra("beigaoName");
		beigaoPhone = getIntent().getStringExtra("beigaoPhone");

		// 委托人姓名
		client_name = getIntent().getStringExtra("client_name");
		// 基础费用
		basePrice = getIntent().getDoubleExtra("basePrice", 0);
		// 奖励费用
		jianliPrice = getIntent().getDoubleExtra("jianliPrice", 0);

		// 订单号或被告知人电话为空时，视为无效
		if ((StringUtils.isEmpty(orderId) || StringUtils.isEmpty(beigaoPhone))) {
			// Returning here leaves every view null, which is why onDestroy checks ll_call before
			// ending a call.
			CommonUtils.showShortToast(LawyerCallBeiGaoServeing2.this, "信息错误");
			LawyerCallBeiGaoServeing2.this.finish();
			return;
		}	
		
		//初始化
		serviceId ="";
		// State is reset explicitly so a relaunched screen does not carry over call or service
		// flags.
		callIsBeJieTing=false;
		serverIsStarted = false;// 表示服务未开始
		
		initView();
		// Must follow initView, because the listener's callbacks write to tv_tip, ll_call and
		// other views.
		initVoIPListener();
		initData();
		// Shows the speaker as off and records that choice in userSetLoudSpeakerIsOpen before any
		// call starts.
		setImgSpeakerStatus(false);
	}

	// initView===================================================================================================================================
	/**
	 * 初始化
	 */
	private void initView() {

		back = (ImageView) findViewById(R.id.iv_back);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_countdown = (LinearLayout) findViewById(R.id.ll_countdown);
		ll_end_call = (LinearLayout) findViewById(R.id.ll_end_call);
		ll_loudspeaker = (LinearLayout) findViewById(R.id.ll_loudspeaker);
		iv_loudspeaker = (ImageView) findViewById(R.id.iv_loudspeaker);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_lawyer_head = (ImageView) findViewById(R.id.iv_lawyer_head);
		tv_client_name = (TextView) findViewById(R.id.tv_client_name);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		tv_info_title = (TextView) findViewById(R.id.tv_info_title);
		tv_info1 = (TextView) findViewById(R.id.tv_info1);
		tv_info2 = (TextView) findViewById(R.id.tv_info2);

		tv_money1 = (TextView) findViewById(R.id.tv_money1);
		tv_money2 = (TextView) findViewById(R.id.tv_money2);

		// The later-service area, the end-service button and the "service ended" tip all start
		// hidden; the end-service button appears only when a call is answered.
		ll_later_service = (LinearLayout) findViewById(R.id.ll_later_service);
		ll_later_service.setVisibility(View.GONE);
		// 结束服务
		view_endServer = (TextView) findViewById(R.id.view_endServer);
		//服务已结束
		tv_over_tip = (TextView) findViewById(R.id.tv_over_tip);
		
		
		view_endServer.setVisibility(View.GONE);
		tv_over_tip.setVisibility(View.GONE);
		
		view_endServer.setOnClickListener(this);

		back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_end_call.setOnClickListener(this);
		ll_loudspeaker.setOnClickListener(this);
	}

	/**
	 * 初始化通话回调
	 */
	private void initVoIPListener(){
		// When the SDK returns no call manager, voipListener stays null and onClick will refuse to
		// dial.
		ECVoIPCallManager voipManager = ECDevice.getECVoIPCallManager();
		if (voipManager != null) {
			
			voipListener=new OnVoIPListener() {
				
				@Override
				public void onVideoRatioChanged(VideoRatio videoratio) {
				}
				
				@Override
				public void onSwitchCallMediaTypeResponse(String callid,
						CallType calltype) {
				}
				
				@Override
				public void onSwitchCallMediaTypeRequest(String callid,
						CallType calltype) {
				}
				
				@Override
				public void onDtmfReceived(String callid, char dtmf) {
				}
				
				// Each call state changes the tip text; answered, released and failed also change
				// the buttons and the countdown.
				@Override
				public void onCallEvents(VoIPCall voipCall) {
					// A null call event is only logged and ignored.
					if (voipCall == null) {
						CommonUtils.logDebug("PhoneTesh", "voipCall == null");
						return ;
					}
					
					
					ECCallState callState = voipCall.callState;
					switch(callState) {
					case ECCALL_PROCEEDING:
						tv_tip.setText("正在连接服务器...");
						CommonUtils.logDebug("PhoneTesh", "呼叫客户中...");
						break;
					case ECCALL_ALERTING:
						tv_tip.setText("等待对方接电话...");
						CommonUtils.logDebug("PhoneTesh", "呼叫到达对方客户端，对方正在振铃");
						break;
					case ECCALL_ANSWERED:
						
						// Marks that the callee picked up, which switches the end-service button
						// from cancel to a normal end.
						callIsBeJieTing=true;
						
						tv_tip.setText("通话中...");
						CommonUtils.logDebug("PhoneTesh", "对方接听本次呼叫");
						
						// 设置「结束服务」可见
						view_endServer.setVisibility(View.VISIBLE);
						// 拨打键不可见
						ll_call.setVisibility(View.GONE);
						// 通话计时器可见
						ll_countdown.setVisibility(View.VISIBLE);
						// 开始计时
						setCountDownTimer();
						
						break;
					case ECCALL_RELEASED:
						tv_tip.setText("电话结束");
						// Set by endCallAndEndServer; the end request is sent only after the SDK
						// confirms the release, and the flag is cleared first so a later release
						// event cannot send it again.
						if (isEndServerAfterEndCall) {
							isEndServerAfterEndCall = false;
							endService();
						}
						// afterCallEnd clears the call id, shows and re-enables the call button,
						// hides the countdown and stops the timer, so the screen is ready for a
						// redial.
						afterCallEnd();
						CommonUtils.logDebug("PhoneTesh", "通话释放[完成一次呼叫]");
						break;
					case ECCALL_FAILED:
						String toast="";
						// Each SDK failure reason listed maps to its own message; any other reason
						// leaves toast empty and falls back to a generic call-failed text.
						switch (voipCall.reason) {
							case 175603:
								toast="对方线路忙,请稍后再拨";
								break;
							case 175480:
								toast="对方挂断 或 呼叫异常";
								break;
							case 175403:
								toast="呼叫号码格式有误";
								break;
							case 175486:
								toast="对方线路被占用,请稍后再拨";
								break;
							case 175408:
								toast="呼叫超时";
								break;
							case 175704:
								toast="应用未上线限制外呼";
								break;
							default:
								break;
						}
						if (StringUtils.isEmpty(toast)) {
							toast="呼叫失败";
						}
						tv_tip.setText(toast);
						afterCallEnd();
						CommonUtils.logDebug("PhoneTesh", "本次呼叫失败，voipCall.reason:"+voipCall.reason);
						break;
					default:
						CommonUtils.logDebug("PhoneTesh", "handle call event error , callState " + callState);
						break;
					}
				}	
			};
			// The activity's listener takes over the SDK's single call callback; onDestroy sets it
			// back to null.
			voipManager.setOnVoIPCallListener(voipListener);
		}
	}
	
	/**
	 * 通话结束后的视图变化
	 */
	final void afterCallEnd(){
		// 通话ID置空
		mCurrentCallId = "";
		// 设置拨打按钮可用
		ll_call.setOnClickListener(LawyerCallBeiGaoServeing2.this);
		// 拨打键可见
		ll_call.setVisibility(View.VISIBLE);
		// 倒计时器不可见
		ll_countdown.setVisibility(View.GONE);
		// 倒计时器文字显示
		tv_time.setText("倒 计 时");
		// 清空计时器，并且设置为null
		if (myCountDownTime != null) {
			// Cancelling before dropping the reference stops any pending ticks or onFinish from
			// ending a call that is already over.
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
	}
	
	/**
	 * Empty whenever no call is in progress; the speaker toggle and the release calls use this to
	 * know whether the SDK has a live call.
	 */
	private String mCurrentCallId="";//当前通话ID
	boolean callIsBeJieTing=false;//是否是被接听电话
	/**
	 * Set only by endCallAndEndServer while a call is live, and read by the released event.
	 */
	boolean isEndServerAfterEndCall=false;//通话释放后是否结束服务
	/**
	 * 拨打电话
	 */
	final void callPhone(String beigaoPhone) {
		// An empty id from makeCall means the call could not be placed, so the call button is
		// re-enabled for another try.
		mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(CallType.DIRECT, beigaoPhone);
		if(TextUtils.isEmpty(mCurrentCallId)) {
			CommonUtils.showShortToast(this, "无法连接服务器，请稍后再试");
			tv_tip.setText("无法连接云通讯服务器，请稍后再试");
			ll_call.setOnClickListener(LawyerCallBeiGaoServeing2.this);
		} else {
			tv_tip.setText("呼叫客户中...");
			CommonUtils.showShortToast(this, "呼叫客户中...");
			CommonUtils.logDebug("PhoneTesh", "打电话 mCurrentCallId:"+mCurrentCallId);
			// Applies the speaker choice made before dialing, then reads the real SDK state back
			// so the icon matches it.
			ECDevice.getECVoIPSetupManager().enableLoudSpeaker(userSetLoudSpeakerIsOpen);
			setImgSpeakerStatus(getLoudSpeakerStatus());
		}
	}
	
	/**
	 * 开始通话倒计时
	 */
	final void setCountDownTimer() {
		// Any running timer is cancelled first, so a second answered event never leaves two
		// countdowns running.
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
		}
		// Counts down daojishiTime (10 minutes) in one-second ticks.
		myCountDownTime = new AppCountDownTimer(daojishiTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Example: 125000 ms gives 125 s, shown as "2:05"; 45000 ms shows "45s"; a final
				// tick below one second leaves the text unchanged.
				long sec = millisUntilFinished / 1000;
				if (sec > 0) {
					if (sec < 60) {// 不满一分钟的，显示剩余秒数
						tv_time.setText("倒 计 时\n " + sec + "s");
					} else {// 满一分钟的，显示“分:秒”
						long min = sec / 60;
						long sec2 = sec % 60;
						if (sec2 < 10) {
							tv_time.setText("倒 计 时 \n" + min + ":0" + sec2);
						} else {
							tv_time.setText("倒 计 时 \n" + min + ":" + sec2);
						}
					}
				}
			}

			@Override
			public void onFinish() {
				// 计时结束的处理
				CommonUtils.logDebug("PhoneTesh_ZiXunTest", "倒计时结束");
				tv_tip.setText("通话时间结束");
				// When the time runs out only the call is hung up; the service is not ended or
				// cancelled.
				endCall();
			}
		};
		myCountDownTime.start();
	}
	
	/**
	 * 打开或者关闭扬声器
	 */
	private void changeLoudSpeakerStatus() {
		// With no live call only the icon and the stored preference flip; during a call the SDK
		// speaker is toggled and its real state is shown.
		if (TextUtils.isEmpty(mCurrentCallId)) {
			setImgSpeakerStatus(!userSetLoudSpeakerIsOpen);
		} else {
			ECDevice.getECVoIPSetupManager().enableLoudSpeaker(!userSetLoudSpeakerIsOpen);
			setImgSpeakerStatus(getLoudSpeakerStatus());
		}
	}
	
	/**
	 * 结束通话，但和结束服务无关
	 */
	final void endCall() {
		// Releases only a live call; the views are reset either way, so this is safe to call from
		// onDestroy with no call.
		if(!TextUtils.isEmpty(mCurrentCallId)) {
			ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
		}
		tv_tip.setText("电话结束");
		// 通话后的视图变更
		afterCallEnd();
	}
	
	/**
	 * 结束通话和服务
	 */
	private void endCallAndEndServer(){
		// With a live call the end request waits for the released event; with no call it is sent
		// at once.
		if(!TextUtils.isEmpty(mCurrentCallId)) {
			ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId); 
			CommonUtils.showLoadingDialog(this, "请稍后...");
			isEndServerAfterEndCall=true;//ECCALL_RELEASED状态下调用后续的 结束服务
		}else {
			// endService itself refuses to send when serviceId is empty and shows a prompt
			// instead.
			endService();
		}
		tv_tip.setText("电话结束");
		// 通话后的视图变更
		afterCallEnd();
	}
	
	/**
	 * 获取扬声器状态
	 * @return true:打开扬声器，false:不打开
	 */
	private boolean getLoudSpeakerStatus() {
		// Reads the current speaker state from the SDK, not the stored preference.
		return ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {

		CommonUtils.logDebug("ZiXunTest", "orderId:" + orderId);

		// 设置被告知人名字
		CommonUtils.setTextOrDefault(tv_client_name, beigaoName, "被告知人");

		// 加载用户（律师）头像
		int wh2 = getResources().getDimensionPixelOffset(
				R.dimen.lawyer_head_wh2);
		DisplayImageOptions options = ImageOptions.createRoundedOptions(wh2 / 2, R.drawable.header);
		// The lawyer's head image URL is built at the on-screen head size, and the rounded corner
		// radius is half that size so the image shows as a circle.
		String mHeadUrl =ImageOptions.buildImageUrl(MyApplication.getInstance().getUser().getHeadUrl(), wh2, wh2, 2);
		ImageLoader.getInstance().displayImage(mHeadUrl, iv_lawyer_head, options);

		tv_info_title.setText("律师代表");
		tv_info1.setText("委托人姓名：" + client_name);
		tv_info2.setText("被告知人姓名：" + beigaoName);

		tv_money1.setText("基础费用：" + basePrice);
		tv_money2.setText("奖励费用：" + jianliPrice);

		// 设置 律师代表 图标
		Drawable drawableank = getResources().getDrawable(R.drawable.barrister_icon_lsdb);
		// setCompoundDrawables needs explicit bounds, so the icon is given its minimum size before
		// it is set.
		drawableank.setBounds(0, 0, drawableank.getMinimumWidth(), drawableank.getMinimumHeight());
		tv_info_title.setCompoundDrawables(drawableank, null, null, null);
	}

	/**
	 * 设置扬声器图片的更换
	 * 
	 * @param setOn
	 *            设置 是（true）否（false）开启
	 */
	private void setImgSpeakerStatus(boolean setOn) {
		// The flag is updated together with the icon, so the two always agree.
		userSetLoudSpeakerIsOpen = setOn;
		if (userSetLoudSpeakerIsOpen) {
			iv_loudspeaker.setImageResource(R.drawable.loudspeaker_open);
		} else {
			iv_loudspeaker.setImageResource(R.drawable.loudspeaker_clost);
		}
	}
	
	// onDestroy / onKeyDown=================================================================================================================================================================

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消倒计时
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
		// 视图未初始化（信息错误直接关闭）时不处理通话
		if (ll_call != null) {
			// Hangs up any live call and stops the timer when the screen closes.
			endCall();
		}
		// 注销通话回调
		if (voipListener != null) {
			// Clearing the SDK callback stops call events from reaching this destroyed activity's
			// views.
			ECVoIPCallManager voipManager = ECDevice.getECVoIPCallManager();
			if (voipManager != null) {
				voipManager.setOnVoIPCallListener(null);
			}
			voipListener = null;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and goes through the same confirm-or-finish path as the back
		// icon; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			thisFinishOption();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	// 服务开始与结束==========================================================================================================

	
	/**
	 * 正常结束服务（通知服务器）
	 */
	final void endService() {

		// Sends nothing without both the order id and the server's service id.
		if (StringUtils.isEmpty(orderId)) {
			CommonUtils.showShortToast(this, "抱歉，信息有误");
			
		}else if (StringUtils.isEmpty(serviceId)) {
			CommonUtils.showShortToast(this, "请先拨打电话，开始服务");
			
		} else {

			// 取消倒计时
			if (myCountDownTime != null) {
				myCountDownTime.cancel();
				myCountDownTime = null;
			}

			CommonUtils.showLoadingDialog(this, "请稍后...");

			RequestParams params = ApiClient.createParams("updateServiceTime");
			params.put("token", MyApplication.getInstance().getUser().getToken());
			// All three requests use the same action with is_third "1" and differ in time_type:
			// "1" start, "2" end, "3" cancel; end and cancel also send the service id.
			params.put("is_third", "1");
			params.put("time_type", "2");
			params.put("order_id", orderId);
			params.put("id", serviceId );

			// The response comes back to httpListener under request code 78.
			ApiClient.sendRequest("https://api.example/api/index.php", 78, params, httpListener);
		}
	}
	
	/**
	 * 服务开始，通知服务器
	 */
	private void startService(){
		
		CommonUtils.showLoadingDialog(this, "请稍后...");
		RequestParams params = ApiClient.createParams("updateServiceTime");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("is_third", "1");
		// The start request has no service id yet; the server returns one in its response.
		params.put("time_type", "1");
		params.put("order_id", orderId);
		
		ApiClient.sendRequest("https://api.example/api/index.php", 77, params, httpListener);
		// The tip is set after the request is queued and is replaced by the response handler or by
		// the call events.
		tv_tip.setText("正在通知服务器...");
	}

	
	/**
	 * 「结束服务」前用户是否确定的对话框，确定后取消服务（通知服务器）
	 */
	private void showCancleDailog() {
		// Any dialog already shown is closed first, so repeated taps never stack confirm dialogs.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View newView=LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv=(TextView) newView.findViewById(R.id.tv_tishi);
		tv.setText("服务尚未完成，确定取消本次服务？");
		// Confirming closes the dialog and sends the cancel request; the server response decides
		// whether the screen closes.
		myDialog = DialogUtils.createDialog(newView, LawyerCallBeiGaoServeing2.this, true, "提示", false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();						
						cancleService();
					}
				});
		myDialog.show();
	}

	/**
	 * 服务未完成就退出，取消服务(通知服务器)
	 */
	final void cancleService() {
		if (StringUtils.isEmpty(orderId)) {
			CommonUtils.showShortToast(this, "订单信息有误");
			
		}else if (StringUtils.isEmpty(serviceId)) {
			CommonUtils.showShortToast(this, "请先拨打电话，开始服务");
			
		} else {
			CommonUtils.showLoadingDialog(this, "请稍后...");

			RequestParams params = ApiClient.createParams("updateServiceTime");
			params.put("token", MyApplication.getInstance().getUser().getToken());
			params.put("is_third", "1");
			// Handled by httpListener under request code 200, which closes the screen on success.
			params.put("time_type", "3");
			params.put("order_id", orderId);
			params.put("id", serviceId);

			ApiClient.sendRequest("https://api.example/api/index.php", 200, params, httpListener);
		}
	}

	/**
	 * 「退出本次服务」：服务已开始时先确认是否取消服务，否则直接关闭界面
	 */
	private void thisFinishOption() {
		// Before the server has confirmed a start there is nothing to cancel, so the screen just
		// closes.
		if (serverIsStarted) {// 服务已开始
			showCancleDailog();
		} else {
			finishActivity();
		}
	}
}
