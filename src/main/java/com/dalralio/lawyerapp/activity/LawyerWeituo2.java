/*
 * Runs the screen where a lawyer serves one commissioned order. It loads the order detail, shows
 * the details for its service type with the quote and plan, and places a VoIP call to the client.
 * The server must record the service start before the call is placed. Once the client answers, a
 * one-hour countdown runs, and the lawyer can end the service or, before any answer, cancel it.
 * All server replies go through one shared callback keyed by request code, and the fields
 * serviceId, callIsBeJieTing, isEndServerAfterEndCall and mCurrentCallId carry the call and
 * service state between steps.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.im.login.YunConnector;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AppCountDownTimer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerWeituo2 extends BaseActivity implements View.OnClickListener {
	private ImageView back;// 返回键
	private LinearLayout ll_end_call;// 结束咨询按钮
	private LinearLayout ll_loudspeaker;// 扬声器按钮
	private ImageView iv_loudspeaker;// 扬声器图标
	private ScrollView parent;
	LoadTipView loadView;// 加载等待&失败提示
	private TextView tv_type;// 服务类型
	private TextView tv_detail;// 详情
	private TextView baojia;// 报价
	private TextView content;// 方案
	TextView tv_tip;// 通话提示

	// 倒计时
	private long daojishiTime = 3600000L;// 倒计时时长（毫秒）
	/**
	 * Created only when a call is answered; afterCallEnd, endService and onDestroy each cancel it
	 * and set it to null, so every cancel is guarded by a null check.
	 */
	private AppCountDownTimer myCountDownTime;// 倒计时类

	// 通话相关
	LinearLayout ll_countdown;// 打电话&倒计时变换时的，倒计时层
	LinearLayout ll_call;// 打电话&倒计时变换时的，打电话层
	TextView tv_time;// 倒计时时间显示上面的提示文字
	TextView view_endServer;// 结束服务按钮
	TextView tv_over_tip;// 底部通话时长等提示
	/**
	 * Empty until a start reply succeeds. Once filled, a later dial skips startService, and
	 * endService and cancleService refuse to send without it.
	 */
	String serviceId = "";// 服务ID，通知服务器开始服务成功后返回
	/**
	 * Set only by a successful start reply and not reset after onCreate; thisFinishOption reads it
	 * to ask before leaving.
	 */
	boolean serverIsStarted = false;// 通知服务器开始服务，是否成功

	String orderId = "";// 订单ID
	/**
	 * Sent as auid in every updateServiceTime request; while it is empty, dialing and ending are
	 * refused.
	 */
	private String clientUid = "";// getOrderDetail返回

	String clientPhone = "";// 电话号码
	/**
	 * Mirrors the speaker icon; before a call it only records the choice, which callPhone applies
	 * once makeCall returns an id.
	 */
	private boolean userSetLoudSpeakerIsOpen = false;// 扬声器是否打开

	// 回调
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onError(Exception error, int requestCode) {
			// Dismissed first because the start, end and cancel requests all open the loading
			// dialog.
			CommonUtils.dismissLoadingDialog();
			if (requestCode == 77) {
				CommonUtils.showShortToast(LawyerWeituo2.this, "通知服务器失败，请重新拨打电话");
				tv_tip.setText("通知服务器失败，请重新拨打电话");
				// Re-arms the call button, which onClick cleared before sending the start request,
				// so the lawyer can dial again.
				ll_call.setOnClickListener(LawyerWeituo2.this);
			}
			if (requestCode == 82) {
				loadView.showLoadFailed();
			}
			if (error instanceof ApiUnknownException) {
				DialogUtils.createDialog(LawyerWeituo2.this, error.getMessage());
			}
			// A toast follows every error: the no-network text for ApiErrorException and the
			// link-failure text for anything else.
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerWeituo2.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerWeituo2.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String result, int requestCode) {
			CommonUtils.dismissLoadingDialog();
			if (requestCode == 77) {// 通知服务器开始服务
				boolean success = false;
				String errorInfo = "通知服务器失败，请重新拨打电话";
				try {
					JSONObject json = new JSONObject(result);
					String res = json.optString("result");
					// Accepts lowercase or uppercase success. The call is placed only after
					// data.id is stored as serviceId, so no dial happens without a recorded
					// service.
					if (res.equals("success") || res.equals("SUCCESS")) {
						JSONObject data = json.optJSONObject("data");
						serviceId = data.optString("id");
						CommonUtils.logDebug("PhoneTesh_ZiXunTest", "serviceId:" + serviceId);
						success = true;
						serverIsStarted = true;
						// 开始呼叫
						callPhone(clientPhone);
					} else {
						String message = json.optString("reason");
						String code = json.optString("code");
						// These two server codes close the page with the server's reason and skip
						// the retry path below.
						if (code.equals("0014")||code.equals("0011")) {
							CommonUtils.showShortToast(LawyerWeituo2.this, message);
							myFinish();
							return;
						}
						if (!StringUtils.isEmpty(message)) {
							// The server reason is appended in full-width brackets to the base
							// failure text.
							errorInfo += ("（" + message + "）");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on a non-success result or a JSON parse error; shows the message and
				// re-enables dialing.
				if (!success) {
					CommonUtils.showShortToast(LawyerWeituo2.this, errorInfo);
					tv_tip.setText("通知服务器失败，请重新拨打电话");
					ll_call.setOnClickListener(LawyerWeituo2.this);
				}
			} else if (requestCode == 78) {// 结束服务
				boolean closeSuccess = false;
				try {
					JSONObject json = new JSONObject(result);
					String res = json.optString("result");
					// For ending, "update" also counts as success.
					if (res.equals("update") || res.equals("success") || res.equals("SUCCESS")) {
						closeSuccess = true;
					}else {
						String message = json.optString("reason");
						String code = json.optString("code");
						if (code.equals("0014")||code.equals("0011")) {
							CommonUtils.showShortToast(LawyerWeituo2.this, message);
							myFinish();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On success the order detail screen opens and this page closes; on failure the
				// page stays so the lawyer can try again.
				if (closeSuccess) {// 成功
					ActivityLauncher.startWeituoOrderDetail(LawyerWeituo2.this, orderId);
					myFinish();
				} else {
					CommonUtils.showShortToast(LawyerWeituo2.this, "结束服务失败");
				}
			} else if (requestCode == 200) {// 取消服务
				// Success is read from isChecked, and the hint is compared with the same two
				// server codes the other replies check.
				SelectItem item = JsonParser.parseResult(result);
				if (item.isChecked()) {
					myFinish();
				} else {
					String tip = item.getText();
					String hint = item.getHint();
					if (hint.equals("0014")||hint.equals("0011")) {
						CommonUtils.showShortToast(LawyerWeituo2.this, tip);
						setResult(100);
						myFinish();
						return;
					}
					if (StringUtils.isEmpty(tip)) {
						// Falls back to a fixed message when the server gives none.
						tip = "取消本次服务失败";
					}
					CommonUtils.showShortToast(LawyerWeituo2.this, tip);
				}
			}else if (requestCode == 82) {// 获取订单详情
				setDetailData(result);
			} 

		}

		public void onCancel() {

		}
	};

	/**
	 * 设置返回结果并结束页面
	 */
	final void myFinish() {
		// Each exit through myFinish returns result 100 with orderType 2 to the caller.
		Intent intent = new Intent();
		intent.putExtra("orderType", 2);
		setResult(100, intent);
		finishActivity();
	}

	// ----------------------------------通话操作 Start-----------------------------------
	// 具体操作都这里

	private ECVoIPCallManager.OnVoIPListener voipListener = null;
	/**
	 * Empty means no call is live. callPhone sets it from makeCall and afterCallEnd clears it;
	 * endCall, endCallAndEndServer and changeLoudSpeakerStatus branch on it.
	 */
	private String mCurrentCallId = ""; // 当前通话ID
	// 对方是否接听过电话
	boolean callIsBeJieTing = false;

	/** 取消电话，设置CallId为空，并把界面恢复成最初的状态（即打电话的状态） **/
	final void afterCallEnd() {
		// Runs after any release, failure or manual end. It restores the dial layer and drops the
		// countdown, so a later answer starts a fresh hour.
		mCurrentCallId = "";
		ll_call.setOnClickListener(this);
		ll_call.setVisibility(View.VISIBLE);
		ll_countdown.setVisibility(View.GONE);
		tv_time.setText("倒 计 时");
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
	}

	/**
	 * 初始化云通讯通话监听
	 */
	private void initVoIPListener() {
		// Without a call manager, voipListener stays null and onClick refuses to dial.
		ECVoIPCallManager voipCallManager = ECDevice.getECVoIPCallManager();
		if (voipCallManager != null) {
			voipListener = new ECVoIPCallManager.OnVoIPListener() {
				@Override
				public void onVideoRatioChanged(VideoRatio videoRatio) {
				}

				@Override
				public void onSwitchCallMediaTypeRequest(String s, ECVoIPCallManager.CallType callType) {
				}

				@Override
				public void onSwitchCallMediaTypeResponse(String s, ECVoIPCallManager.CallType callType) {
				}

				@Override
				public void onDtmfReceived(String s, char c) {
				}

				// 处理SDK通话事件回调
				@Override
				public void onCallEvents(final ECVoIPCallManager.VoIPCall voipCall) {
					if (voipCall == null) {
						CommonUtils.logDebug("PhoneTesh", "voipCall == null");
						return;
					}
					// Drives the UI from SDK call states. Only ANSWERED reveals the end-service
					// controls and starts the countdown.
					switch (voipCall.callState) {
						case ECCALL_PROCEEDING:
							tv_tip.setText("正在连接服务器...");
							CommonUtils.logDebug("PhoneTesh", "呼叫客户中...");
							break;
						case ECCALL_ALERTING:
							tv_tip.setText("等待对方接电话...");
							CommonUtils.logDebug("PhoneTesh", "呼叫到达对方客户端，对方正在振铃");
							break;
						case ECCALL_ANSWERED:
							// Once set, this flag stays true, so view_endServer ends the service
							// rather than offering cancellation.
							callIsBeJieTing = true;
							tv_tip.setText("通话中...");
							CommonUtils.logDebug("PhoneTesh", "对方接听本次呼叫");
							view_endServer.setVisibility(View.VISIBLE);
							tv_over_tip.setVisibility(View.VISIBLE);
							ll_call.setVisibility(View.GONE);
							ll_countdown.setVisibility(View.VISIBLE);
							setCountDownTimer();
							break;
						case ECCALL_RELEASED:
							tv_tip.setText("电话结束");
							// When the lawyer ends the service during a call, the server is told
							// only after the SDK reports the release. The flag is cleared first,
							// so a second release does not send again.
							if (isEndServerAfterEndCall) {
								isEndServerAfterEndCall = false;
								endService();
							}
							afterCallEnd();
							CommonUtils.logDebug("PhoneTesh", "通话释放[完成一次呼叫]");
							break;
						case ECCALL_FAILED: {
							String errorInfo = "";
							// A reason code without an entry leaves errorInfo empty, and the
							// generic failure text is used.
							switch (voipCall.reason) {
								case 175480:
									errorInfo = "对方挂断 或 呼叫异常";
									break;
								case 175403:
									errorInfo = "呼叫号码格式有误";
									break;
								case 175603:
									errorInfo = "对方线路忙,请稍后再拨";
									break;
								case 175486:
									errorInfo = "对方线路被占用,请稍后再拨";
									break;
								case 175408:
									errorInfo = "呼叫超时";
									break;
								case 175704:
									errorInfo = "应用未上线限制外呼";
									break;
							}
							if (StringUtils.isEmpty(errorInfo)) {
								errorInfo = "呼叫失败";
							}
							tv_tip.setText(errorInfo);
							afterCallEnd();
							CommonUtils.logDebug("PhoneTesh", "本次呼叫失败，voipCall.reason:" + voipCall.reason);
						}
							break;
						default:
							// Unknown states are only logged and change nothing on screen.
							CommonUtils.logDebug("PhoneTesh", "handle call event error , callState " + voipCall.callState);
							return;
					}
				}
			};
			// Registered once per activity; onDestroy removes it.
			voipCallManager.setOnVoIPCallListener(voipListener);
		}
	}

	/**
	 * 播出电话
	 * 
	 * @param clientPhone
	 *            电话号码
	 */
	final void callPhone(String clientPhone) {
		// An empty id from makeCall means the call was not placed; that branch re-arms the button
		// so the lawyer can retry.
		mCurrentCallId = ECDevice.getECVoIPCallManager().makeCall(ECVoIPCallManager.CallType.DIRECT, clientPhone);
		if (TextUtils.isEmpty(mCurrentCallId)) {
			CommonUtils.showShortToast(LawyerWeituo2.this, "无法连接服务器，请稍后再试");
			tv_tip.setText("无法连接云通讯服务器，请稍后再试");
			ll_call.setOnClickListener(this);
		} else {
			tv_tip.setText("呼叫客户中...");
			CommonUtils.showShortToast(LawyerWeituo2.this, "呼叫客户中...");
			CommonUtils.logDebug("PhoneTesh", "打电话 mCurrentCallId:" + mCurrentCallId);
			// 按用户设置切换扬声器
			ECDevice.getECVoIPSetupManager().enableLoudSpeaker(userSetLoudSpeakerIsOpen);
			// The icon follows the status the SDK reports rather than the one requested, which
			// keeps the icon and stored flag in step with the device.
			setImgSpeakerStatus(getLoudSpeakerStatus());
		}
	}

	/**
	 * 获取当前扬声器的状态 返回值 true(扬声器打开) false(扬声器关闭)
	 * 
	 * @return
	 */
	private boolean getLoudSpeakerStatus() {
		return ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus();
	}

	/** 结束电话 */
	final void endCall() {
		// With no live call id there is nothing to release, but the screen is still reset.
		if (!TextUtils.isEmpty(mCurrentCallId)) {
			ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
		}
		tv_tip.setText("电话结束");
		afterCallEnd();
	}

	/** 挂断电话后是否通知服务器结束服务 */
	boolean isEndServerAfterEndCall = false;

	/** 结束电话并结束服务（有通话时，挂断电话之后才通知服务器结束服务） */
	private void endCallAndEndServer() {
		// With a call live, ending the service waits for ECCALL_RELEASED, and the loading dialog
		// shown here is dismissed by the end reply. With no call, endService runs at once.
		if (!TextUtils.isEmpty(mCurrentCallId)) {
			ECDevice.getECVoIPCallManager().releaseCall(mCurrentCallId);
			CommonUtils.showLoadingDialog(this, "请稍后...");
			isEndServerAfterEndCall = true;
		} else {
			endService();
		}
		tv_tip.setText("电话结束");
		afterCallEnd();
	}

	/** 开始计时 */
	final void setCountDownTimer() {
		// Cancels any earlier timer so that two countdowns never write to tv_time at once.
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
		}
		// Ticks every 1000 ms over daojishiTime, which is 3600000 ms, one hour.
		myCountDownTime = new AppCountDownTimer(daojishiTime, 1000) {

			@Override
			public void onFinish() {
				CommonUtils.logDebug("PhoneTesh_ZiXunTest", "倒计时结束");
				tv_tip.setText("通话时间结束");
				// When time runs out, only the call is released; the service is not ended here.
				endCall();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Converts the remaining time to whole seconds; a value of 0 leaves the text
				// unchanged. For example, 3599000 ms becomes 3599 s, shown as 59:59, and 45000 ms
				// is shown as 45s.
				millisUntilFinished = millisUntilFinished / 1000;
				if (millisUntilFinished > 0) {
					if (millisUntilFinished < 60) {
						tv_time.setText("倒 计 时 \n" + millisUntilFinished + "s");
					} else {
						long i = millisUntilFinished / 60;
						long s = millisUntilFinished % 60;
						// Pads single-digit seconds: 65 s gives i=1 and s=5, shown as 1:05.
						if (s < 10) {
							tv_time.setText("倒 计 时 \n" + i + ":" + 0 + s);
						} else {
							tv_time.setText("倒 计 时 \n" + i + ":" + s);
						}
					}
				}
			}
		};
		myCountDownTime.start();
	}

	/** 切换扬声器状态按钮的状态 */
	private void setImgSpeakerStatus(boolean _status) {
		// Stores the state as well as drawing it, so the next toggle flips from this value.
		userSetLoudSpeakerIsOpen = _status;
		if (userSetLoudSpeakerIsOpen) {
			iv_loudspeaker.setImageResource(R.drawable.loudspeaker_open);
		} else {
			iv_loudspeaker.setImageResource(R.drawable.loudspeaker_clost);
		}
	}

	/** 改变扬声器的状态：关闭或打开 */
	private void changeLoudSpeakerStatus() {
		// With no call, the toggle only changes the stored choice; during a call it is sent to the
		// SDK, and the icon takes the SDK's answer.
		if (TextUtils.isEmpty(mCurrentCallId)) {
			setImgSpeakerStatus(!userSetLoudSpeakerIsOpen);
		} else {
			ECDevice.getECVoIPSetupManager().enableLoudSpeaker(!userSetLoudSpeakerIsOpen);
			setImgSpeakerStatus(getLoudSpeakerStatus());
		}
	}

	// ----------------------------------通话操作 End -----------------------------------

	/** 初始化view */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_countdown = (LinearLayout) findViewById(R.id.ll_countdown);
		ll_end_call = (LinearLayout) findViewById(R.id.ll_end_call);
		ll_loudspeaker = (LinearLayout) findViewById(R.id.ll_loudspeaker);

		iv_loudspeaker = (ImageView) findViewById(R.id.iv_loudspeaker);

		tv_time = (TextView) findViewById(R.id.tv_time);
		parent = (ScrollView) findViewById(R.id.parent);

		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		baojia = (TextView) findViewById(R.id.baojia);
		content = (TextView) findViewById(R.id.content);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		view_endServer = (TextView) findViewById(R.id.view_endServer);
		tv_over_tip = (TextView) findViewById(R.id.tv_over_tip);// 底部提示
		// 去掉最下面的提示 View
		view_endServer.setVisibility(View.GONE);
		tv_over_tip.setVisibility(View.GONE);
		view_endServer.setOnClickListener(this);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		// The load view covers the scroll content until the detail reply arrives.
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(parent);
		
		back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_end_call.setOnClickListener(this);
		ll_loudspeaker.setOnClickListener(this);

		parent = (ScrollView) findViewById(R.id.parent);

		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		baojia = (TextView) findViewById(R.id.baojia);
		content = (TextView) findViewById(R.id.content);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderData() {
		// The reply arrives as request 82 and fills clientUid and clientPhone, which dialing
		// needs.
		RequestParams params = ApiClient.createParams("getOrderDetail");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "2");
		params.put("id", orderId);
		ApiClient.sendRequest("https://api.example/api/index.php", 82, params, httpListener);
	}

	/**
	 * 处理获取订单详情请求成功的回调方法
	 * 
	 * @param result
	 */
	final void setDetailData(String result) {
		// The -1 and "" defaults are kept when detail is absent. If parsing throws, the load
		// failure tip is shown instead.
		int service_type=-1;
		int law_type=-1;
		int entrust_type=-1;
		String transfer="";
		String uses="";
		int is_price=-1;
		int side=-1;
		String meet_area="";
		String meet_time="";
		String outline="";
		String company="";
		String industry="";
		int aims=-1;
		int ser_cont=-1;
		String talks_area="";
		String talks_time="";
		String service_time="";
		String real_amount="";
		String plan="";
		String review="";
		try {
			JSONObject json = new JSONObject(result);
			String res = json.optString("result");
			// Only lowercase success is accepted here, unlike the start and end replies.
			if (res.equals("success")) {
				JSONObject data = json.optJSONObject("data");
				JSONObject member = data.optJSONObject("member");
				// Without a member object, clientUid and clientPhone stay empty, and onClick
				// refuses to dial.
				if (member != null) {
					clientUid = member.optString("uid");// 用户Id
					clientPhone = member.optString("mobile");// 电话
				}
				real_amount = data.optString("real_amount");// 报价
				plan = data.optString("plan");// 方案
				JSONObject detail = data.optJSONObject("detail");
				// Without a detail object, service_type stays -1 and no branch below matches, so
				// tv_type and tv_detail keep their layout text while the quote and plan are still
				// set.
				if (detail != null) {
					service_type = data.optInt("service_type");
					law_type = detail.optInt("law_type");
					entrust_type = detail.optInt("entrust_type");
					transfer = detail.optString("transfer");
					
					side = detail.optInt("side");
					uses = detail.optString("uses");
					is_price = detail.optInt("is_price");
					
					meet_area = detail.optString("meet_area");
					meet_time = detail.optString("meet_time");
					outline = detail.optString("outline");
				
					company = detail.optString("company");
					industry = detail.optString("industry");
					aims = detail.optInt("aims");
					ser_cont = detail.optInt("ser_cont");
					talks_area = detail.optString("talks_area");
					talks_time = detail.optString("talks_time");
				
					service_time = detail.optString("service_time");
					entrust_type = detail.optInt("entrust_type");
					review = detail.optString("review");
					
				}
			} else {	
				loadView.showTip("订单信息有误");
				return;
			}
		} catch (Exception e) {
			loadView.showLoadFailed();
			return;
		}
		// service_type selects one of five formats, each built from its own fields; LabelUtils
		// turns the numeric codes into display names.
		if (service_type==1) {//律师约谈
			tv_type.setText("(律师约谈)");
			tv_detail.setText("咨询领域："
			+LabelUtils.getLegalFieldName(side)
			+"\n见面地点："
			+meet_area
			+"\n见面时间："
			+meet_time
			+"\n预计服务时间："
			+service_time
			+"小时"
			+"\n咨询事件概述："
			+outline);
		}else if (service_type==2) {//商务谈判
			tv_type.setText("(商务谈判)");
			tv_detail.setText(
					"贵公司名称："+company+"\n所在行业："
					+industry+"\n谈判目标："
					+LabelUtils.getContractTypeName(aims)+"\n服务内容："
					+LabelUtils.getConsultTypeName(ser_cont)+"\n谈判地点："
					+talks_area+"\n谈判日期："
					+talks_time+"\n预计时长："
					+service_time+"小时");
		}else if (service_type==3) {//代写文书
			tv_type.setText("(代写文书)");
			tv_detail.setText(
					"委托方信息："
					+LabelUtils.getClientTypeName(entrust_type)+"\n法律领域："
					+LabelUtils.getCategoryName(law_type)+"\n合同是否涉及价款："
					+LabelUtils.getYesNoText(is_price)+"\n文书交付时间："
					+transfer+"\n文书用途："
					+uses);
		}else if (service_type==4) {//审核文书
			tv_type.setText("(审核文书)");
			tv_detail.setText(
					"法律领域："
					+LabelUtils.getCategoryName(law_type)+"\n当事方信息："
					+LabelUtils.getClientTypeName(entrust_type)+"\n审核目的："
					+LabelUtils.getRiskTagNames(review)+"\n文书交付时间："
					+transfer+"\n文书用途："
					+uses);
		}else if (service_type==5) {//代发律师函
			tv_type.setText("(代发律师函)");
			tv_detail.setText(
					"法律领域："
					+LabelUtils.getCategoryName(law_type)+"\n当事方信息："
					+LabelUtils.getClientTypeName(entrust_type)+"\n律师函交付时间："
					+transfer);
		}
		baojia.setText(real_amount);
		content.setText(plan);

		// Reached only after a successful parse, so the load view stays up on every failure path.
		loadView.hide();
	}

	Dialog myDialog;// 对话框

	/** 取消服务时的提示框 */
	private void showCancleDailog() {
		// Dismisses any earlier dialog so that repeated back presses do not stack dialogs.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tishi);
		tv.setText("服务尚未完成，确定取消本次服务？");
		// Confirming dismisses the dialog and then sends the cancel request.
		myDialog = DialogUtils.createDialog(view, this, true, "提示", false, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myDialog.dismiss();
				cancleService();
			}
		});
		myDialog.show();
	}

	/** 通知服务器取消本次服务 */
	final void cancleService() {
		// Cancelling needs both an order id and a started service; a failed check returns before
		// the loading dialog opens.
		if (StringUtils.isEmpty(orderId)) {
			CommonUtils.showShortToast(this, "订单信息有误");
			return;
		}
		if (StringUtils.isEmpty(serviceId)) {
			CommonUtils.showShortToast(this, "请先拨打电话，开始服务");
			return;
		}
		CommonUtils.showLoadingDialog(this, "请稍后...");
		RequestParams params = ApiClient.createParams("updateServiceTime");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("auid", clientUid);
		// The three updateServiceTime calls differ by time_type: start sends 1, end sends 2 and
		// cancel sends 3.
		params.put("time_type", "3");
		params.put("order_id", orderId);
		params.put("id", serviceId);
		ApiClient.sendRequest("https://api.example/api/index.php", 200, params, httpListener);
	}

	/**
	 * 通知服务器开始服务
	 */
	private boolean startService() {
		// Sends the start request without a service id and returns true whatever the outcome; the
		// real result arrives later as request 77.
		CommonUtils.showLoadingDialog(this, "请稍后...");
		RequestParams params = ApiClient.createParams("updateServiceTime");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("auid", clientUid);
		params.put("time_type", "1");
		params.put("order_id", orderId);
		ApiClient.sendRequest("https://api.example/api/index.php", 77, params, httpListener);
		tv_tip.setText("正在通知服务器...");
		return true;
	}

	/**
	 * 通知服务器结束服务
	 */
	final void endService() {
		// A failed check returns before the countdown is touched or any request is sent.
		if (StringUtils.isEmpty(clientUid) || StringUtils.isEmpty(orderId)) {
			CommonUtils.showShortToast(this, "抱歉，信息有误");
			return;
		}
		if (StringUtils.isEmpty(serviceId)) {
			CommonUtils.showShortToast(this, "请先拨打电话，开始服务");
			return;
		}
		// 结束倒计时
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
		CommonUtils.showLoadingDialog(this, "请稍后...");
		RequestParams params = ApiClient.createParams("updateServiceTime");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("auid", clientUid);
		params.put("time_type", "2");
		params.put("order_id", orderId);
		params.put("id", serviceId);
		ApiClient.sendRequest("https://api.example/api/index.php", 78, params, httpListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:// 返回
				thisFinishOption();
				break;
			case R.id.ll_call:// 打电话
				// The checks run in order (order id, phone, client uid, listener, SDK login), and
				// each failure returns with the button still armed.
				if (StringUtils.isEmpty(orderId)) {
					CommonUtils.showShortToast(this, "订单号有误");
					return;
				}
				if (StringUtils.isEmpty(clientPhone)) {
					CommonUtils.showShortToast(this, "电话号码有误");
					tv_tip.setText("电话号码有误");
					return;
				}
				if (StringUtils.isEmpty(clientUid)) {
					CommonUtils.showShortToast(this, "客户信息有误");
					return;
				}
				if (voipListener == null) {
					CommonUtils.showShortToast(this, "云通讯配置有误");
					tv_tip.setText("抱歉，呼叫失败");
					return;
				}
				if (!YunConnector.isConnected()) {
					CommonUtils.showShortToast(this, "云通讯未登录");
					return;
				}
				// Disarmed before any request or call so that a second tap cannot start twice.
				// Each failure path later re-arms it with setOnClickListener(this).
				ll_call.setOnClickListener(null);
				// If the server already holds a service id from an earlier start, dialing goes
				// straight to the call.
				if (!StringUtils.isEmpty(serviceId)) {// 已通知服务器，则直接开启电话
					callPhone(clientPhone);
				} else {
					startService();
				}
				break;
			case R.id.ll_loudspeaker:// 扬声器
				changeLoudSpeakerStatus();
				break;
			case R.id.ll_end_call:// 结束咨询
				// Ends only the call; the service stays open.
				endCall();
				break;
			case R.id.view_endServer:// 结束服务
				// Until the client has answered at least once, this button offers to cancel the
				// service instead of ending it.
				if (callIsBeJieTing) {
					endCallAndEndServer();
				} else {// 取消本次服务
					showCancleDailog();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_weituo);
		// Sets the static flag on IndexLawyerQiandan while this page is open.
		IndexLawyerQiandan.isPauseQiangdang = true;// 暂停抢单
		orderId = getIntent().getStringExtra("orderId");// 订单ID

		// When the order id is empty, the page finishes before initView, so tv_tip stays null,
		// which onDestroy relies on.
		if (!StringUtils.isEmpty(orderId)) {
			serviceId = "";
			callIsBeJieTing = false;

			serverIsStarted = false;

			// Views are bound before the listener is set because the listener writes to them; the
			// detail request goes last.
			initView();
			initVoIPListener();
			loadView.showLoading();
			getOrderData();
			// The speaker starts off, so the first call begins on the earpiece.
			setImgSpeakerStatus(false);
		} else {
			CommonUtils.showShortToast(this, "订单信息有误");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown first so that onFinish cannot run after the page is gone.
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
		// 未初始化界面（订单ID有误）时无需结束电话
		if (tv_tip != null) {
			// Releases any live call and resets the call layer.
			endCall();
		}
		ECVoIPCallManager voipCallManager = ECDevice.getECVoIPCallManager();
		// Removes this page's listener from the SDK so later call events do not reach a destroyed
		// screen.
		if (voipListener != null && voipCallManager != null) {
			voipCallManager.setOnVoIPCallListener(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through the same check as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			thisFinishOption();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 服务已开始时，提示是否取消本次服务；否则直接结束页面
	 */
	private void thisFinishOption() {
		// After a successful start, leaving requires confirming cancellation; otherwise the page
		// closes directly.
		if (serverIsStarted) {
			showCancleDailog();
		} else {
			finishActivity();
		}
	}

}
