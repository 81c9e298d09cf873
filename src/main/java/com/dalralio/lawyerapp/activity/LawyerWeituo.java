/*
 * Runs a lawyer's screen for one entrusted order. It loads the order detail for the intent's
 * orderId, shows type-specific text and the amount, and lets the lawyer start the service.
 * Starting sends a type-77 request; on success it shows a 60-minute countdown and dials the
 * client. The service ends through a type-78 request, fired by the end button, by the countdown
 * finishing, or by a phone call going back to idle. One ApiCallback dispatches every response by
 * its type code (77 start, 78 end, 82 detail). The detail response fills clientUid and
 * clientPhone, which startService needs, and the start response fills serviceId, which endService
 * needs.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.LabelUtils;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.AppCountDownTimer;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerWeituo extends BaseActivity implements OnClickListener {
	/** 倒计时60分钟 毫秒数 */
	private long daojishiTime = 60 * 60 * 1000;
	/**
	 * Stays empty until a start response succeeds; endService refuses to send while it is empty.
	 */
	String serviceId = "";
	/** 是否服务中 点了拨打按钮没挂电话 为true 、结束时重置为false */
	boolean isServering = false;
	String orderId = "";
	private String clientUid = "";
	String clientPhone = "";
	/** 是否已经结束服务 */
	boolean isOverServer = false;
	/**
	 * Shared by all three requests; the int type passed to sendRequest comes back here to tell the
	 * responses apart.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {
		}

		@Override
		public void onComplete(String response, int type) {
			// Dismissed first so the loading dialog from startService or endService closes
			// whatever the outcome.
			CommonUtils.dismissLoadingDialog();
			if (type == 77) {// 开始服务
				try {
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.optString("result");
					// The start response accepts both casings of success; the detail parser
					// further down accepts only lowercase.
					if (result.equals("success") || result.equals("SUCCESS")) {
						JSONObject data = jsonObject.optJSONObject("data");
						serviceId = data.optString("id");
						CommonUtils.logDebug("ZiXunTest", "serviceId:" + serviceId);
						// The call button is swapped for the countdown and isServering is set
						// before dialing, so the back guard is already active while the call runs.
						ll_call.setVisibility(View.GONE);
						ll_countdown.setVisibility(View.VISIBLE);
						setCountDownTimer();
						isServering = true;
						CommonUtils.callPhone(LawyerWeituo.this, clientPhone);
					} else {
						String reason = jsonObject.optString("reason");
						if (!StringUtils.isEmpty(reason)) {
							CommonUtils.showShortToast(LawyerWeituo.this, reason);
						} else {
							CommonUtils.showShortToast(LawyerWeituo.this, "拨打电话失败");
						}
						// onClick detached this listener when the request was sent; every failure
						// path reattaches it so the lawyer can retry.
						ll_call.setOnClickListener(LawyerWeituo.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ll_call.setOnClickListener(LawyerWeituo.this);
				}

			} else if (type == 78) {// 结束服务
				// Set first so later triggers from the phone listener or the timer return early
				// from endService.
				isOverServer = true;
				CommonUtils.logDebug("ZiXunTest", "结束服务");
				isServering = false;
				ActivityLauncher.startWeituoOrderDetail(LawyerWeituo.this, orderId);
				// Result code 100 is handed to the calling activity before this screen closes.
				setResult(100);
				finish();
			} else if (type == 82) {//界面数据
				setDetailData(response);
			}
		}

		@Override
		public void onError(Exception e, int type) {
			CommonUtils.dismissLoadingDialog();
			// Same reattach as on a failed start response.
			if (type == 77)
				ll_call.setOnClickListener(LawyerWeituo.this);
			if (type == 82) {
				loadView.showLoadFailed();
			}
			// An unknown error gets both this dialog and one of the toasts below.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showDialog(LawyerWeituo.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerWeituo.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerWeituo.this, getString(R.string.link_fall));
			}
		}

	};

	private PhoneStateListener mPhoneStateListener;
	/** 手机是否在通话状态 */
	boolean isRinging = false;

	/**
	 * 初始化电话动作的监听函数
	 */
	private void initPhoneListen() {
		/** 获取电话服务 */
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				// Only an IDLE that follows an OFFHOOK ends the service; an IDLE with no call
				// before it does nothing, and resetting the flag makes the trigger fire once per
				// call.
				case TelephonyManager.CALL_STATE_IDLE:// 无通话状态 手机空闲起来了
					CommonUtils.logDebug("ZiXunTest", "律师 手机空闲起来了");
					if (isRinging) {
						isRinging = false;
						CommonUtils.logDebug("ZiXunTest", "endService() 来自挂电话");
						endService();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:// 来电状态
					CommonUtils.logDebug("ZiXunTest", "律师 来电：" + incomingNumber);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:// 接通状态
					CommonUtils.logDebug("ZiXunTest", "律师 处于打电话的状态");
					// Any call going off-hook sets this, not only the call to the client.
					isRinging = true;
					break;
				}
			}
		};
		// 监听电话状态
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Every field starts at -1 or an empty string, so a missing key or a swallowed parse exception
	 * leaves the default in place. Rendering then runs with whatever was read. A result other than
	 * "success" shows a tip and returns, and the loading view is never hidden in that case.
	 */
	final void setDetailData(String response) {
		int serviceType = -1;
		int law_type = -1;
		int entrust_type = -1;
		String peisongfangshi = "";
		String yongtu = "";
		int entrust_end_side = -1;

		int is_price = -1;
		String meeting_site = "";
		String meeting_timeStr = "";
		String event = "";
		String company_name = "";
		String industry = "";
		int contract_type = -1;
		int consult_content = -1;
		String tanpan_address = "";
		String tanpan_date = "";
		String duration = "";
		String content = "";
		String bianhao = "";
		String review = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.optString("result").equals("success")) {
				JSONObject data = jsonObject.optJSONObject("data");
				JSONObject mymember = data.optJSONObject("member");
				if (mymember != null) {
					clientUid = mymember.optString("uid");
					clientPhone = mymember.optString("mobile");
				}
				// real_amount is what the amount view baojia displays.
				bianhao = data.optString("real_amount");
				content = data.optString("plan");
				JSONObject detail = data.optJSONObject("detail");
				if (detail != null) {

					// service_type is read from data, not from detail, but only when detail
					// exists; otherwise it stays -1 and no branch below runs.
					serviceType = data.optInt("service_type");// 服务类型
					law_type = detail.optInt("law_type");// 領域id
					entrust_type = detail.optInt("entrust_type");// 委托信息
					peisongfangshi = detail.optString("transfer");
					entrust_end_side = detail.optInt("side");
					yongtu = detail.optString("uses");
					is_price = detail.optInt("is_price");
					meeting_site = detail.optString("meet_area");
					meeting_timeStr = detail.optString("meet_time");
					event = detail.optString("outline");

					company_name = detail.optString("company");
					industry = detail.optString("industry");
					contract_type = detail.optInt("aims");
					consult_content = detail.optInt("ser_cont");
					tanpan_address = detail.optString("talks_area");
					tanpan_date = detail.optString("talks_time");
					duration = detail.optString("service_time");
					entrust_type = detail.optInt("entrust_type");
					review = detail.optString("review");
				}
			} else {
				loadView.showTip("订单信息有误");
				return;
			}
		} catch (Exception e) {
		}
		// Types 1 to 5 each pick a label and a detail text. Any other value leaves tv_type and
		// tv_detail unchanged.
		if (serviceType == 1) {
			tv_type.setText("(律师约谈)");
			String text = "咨询领域：" + LabelUtils.getLegalFieldName(entrust_end_side) + "\n见面地点：" + meeting_site + "\n见面时间：" + meeting_timeStr + "\n事件概述：" + event;
			tv_detail.setText(text);
		} else if (serviceType == 2) {
			tv_type.setText("(商务谈判)");
			String text = "公司名：" + company_name + "\n所在行业：" + industry + "\n审核目的：" + LabelUtils.getContractTypeName(contract_type) + "\n服务内容："
					+ LabelUtils.getConsultTypeName(consult_content) + "\n谈判地点：" + tanpan_address + "\n谈判日期：" + tanpan_date + "\n预计服务时长：" + duration + "小时";
			tv_detail.setText(text);
		} else if (serviceType == 3) {
			tv_type.setText("(代写文字)");
			String text = "委托方信息：" + LabelUtils.getClientTypeName(entrust_type) + "\n法律领域：" + LabelUtils.getCategoryName(law_type) + "\n是否涉及价款："
					+ LabelUtils.getYesNoText(is_price) + "\n交付时间：" + peisongfangshi + "\n文书用途：" + yongtu;
			tv_detail.setText(text);
		} else if (serviceType == 4) {

			tv_type.setText("(审核文件)");
			String text = "法律领域：" + LabelUtils.getCategoryName(law_type) + "\n当事方信息：" + LabelUtils.getClientTypeName(entrust_type) + "\n审核目的："
					+ LabelUtils.getRiskTagNames(review) + "\n交付时间：" + peisongfangshi + "\n文书用途：" + yongtu;
			tv_detail.setText(text);
		} else if (serviceType == 5) {
			tv_type.setText("(代发律师函)");
			String text = "法律领域：" + LabelUtils.getCategoryName(law_type) + "\n当事方信息：" + LabelUtils.getClientTypeName(entrust_type) + "\n交付时间："
					+ peisongfangshi;
			tv_detail.setText(text);
		}
		// Runs for every type and even after a caught exception, so the loading view is hidden
		// once parsing is attempted.
		baojia.setText(bianhao);
		this.content.setText(content);
		loadView.hide();
	}

	/** 结束服务 */
	final void endService() {
		// The checks run in order: ended once already, client known from the detail load, then
		// service started, which serviceId proves.
		if (isOverServer) {
			return;
		}
		if (StringUtils.isEmpty(clientUid)) {
			CommonUtils.showShortToast(this, "客户信息有误");
			return;
		}
		if (StringUtils.isEmpty(serviceId)) {
			CommonUtils.showShortToast(this, "请拨打电话，开始服务");
			return;
		}
		// Cancelled and cleared so the timer cannot call endService again after onFinish.
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Unregistered before sending so a later hang-up does not send a second end request.
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

		CommonUtils.showLoadingDialog(this, "请稍后...");
		RequestParams requestParams = ApiClient.createParams("updateServiceTime");
		requestParams.put("token", MyApplication.getInstance().getUser().getToken());
		requestParams.put("auid", clientUid);
		// time_type 2 marks the end; startService sends 1 for the start.
		requestParams.put("time_type", "2");
		requestParams.put("order_id", orderId);
		requestParams.put("id", serviceId);
		// Seconds, truncated: 1,234,567 ms becomes "1234".
		requestParams.put("end_time", (System.currentTimeMillis() / 1000) + "");
		ApiClient.sendRequest("https://api.example/service/index.php", 78, requestParams, httpListener);
	}

	private ImageView back;
	private TextView baojia;
	private TextView content;
	LinearLayout ll_call;
	LinearLayout ll_countdown;
	private LinearLayout ll_end_call;
	TextView tv_time;

	/**
	 * 服务倒计时
	 */
	private AppCountDownTimer myCountDownTime;

	/**
	 * 开始倒计时
	 */
	final void setCountDownTimer() {
		// Cancels any previous timer so two countdowns never run at once.
		if (myCountDownTime != null)
			myCountDownTime.cancel();
		myCountDownTime = new AppCountDownTimer(daojishiTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Example: 3,599,500 ms gives 3599 s, which shows as 59:59. 125 s gives 2:05,
				// because seconds under 10 are zero-padded. 45 s shows as "45s", and 0 s leaves
				// the text unchanged.
				long time = millisUntilFinished / 1000;// 秒
				if (time > 0) {
					if (time < 60) {
						tv_time.setText("倒 计 时 " + time + "s");
					} else {
						long minutes = time / 60;
						long seconds = (time % 60);// 秒
						if (seconds < 10) {
							tv_time.setText("倒 计 时 " + "\n" + minutes + ":" + "0" + seconds);
						} else {
							tv_time.setText("倒 计 时 " + "\n" + minutes + ":" + seconds);
						}

					}
				}
			}

			@Override
			public void onFinish() {

				CommonUtils.logDebug("ZiXunTest", "endService() 来自倒计时结束");
				// After the full 60 minutes the service ends on its own, through the same guards
				// as the button.
				endService();
			}
		};
		myCountDownTime.start();
	}

	private ScrollView parent;

	private TextView tv_detail;

	private TextView tv_type;

	LoadTipView loadView;

	/**
	 * The views are looked up again in the lines below, and that second LoadTipView setup runs
	 * last, so empty-state pull refresh ends up disabled.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_countdown = (LinearLayout) findViewById(R.id.ll_countdown);
		ll_end_call = (LinearLayout) findViewById(R.id.ll_end_call);
		tv_time = (TextView) findViewById(R.id.tv_time);
		parent = (ScrollView) findViewById(R.id.parent);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		baojia = (TextView) findViewById(R.id.baojia);
		content = (TextView) findViewById(R.id.content);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(parent);

		back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_end_call.setOnClickListener(this);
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
	 * 获取界面数据
	 */
	private void getOrderData() {
		// utype 2 is sent with the order id. The response reaches setDetailData as type 82, and a
		// failure shows the load-failed view.
		RequestParams requestParams = ApiClient.createParams("getOrderDetail");
		requestParams.put("token", MyApplication.getInstance().getUser().getToken());
		requestParams.put("utype", "2");
		requestParams.put("id", orderId);
		ApiClient.sendRequest("https://api.example/service/index.php", 82, requestParams, httpListener);
	}

	Dialog myDialog;

	/**
	 * 请求开始服务，客户信息有误时返回 false
	 */
	private boolean startService() {
		// Both clientUid and clientPhone arrive only from the detail response, so tapping call
		// before it loads only shows a toast. The method returns true exactly when the request was
		// sent.
		boolean canStart = false;
		if (StringUtils.isEmpty(clientUid) || StringUtils.isEmpty(clientPhone)) {
			CommonUtils.showShortToast(this, "客户信息有误");
		} else {
			canStart = true;
			CommonUtils.showLoadingDialog(this, "请稍后...");
			RequestParams requestParams = ApiClient.createParams("updateServiceTime");
			requestParams.put("token", MyApplication.getInstance().getUser().getToken());
			requestParams.put("auid", clientUid);
			requestParams.put("time_type", "1");
			requestParams.put("order_id", orderId);
			requestParams.put("start_time", (System.currentTimeMillis() / 1000) + "");
			ApiClient.sendRequest("https://api.example/service/index.php", 77, requestParams, httpListener);
		}
		return canStart;
	}

	/**
	 * 服务中试图退出时的提示
	 */
	private void showOutDailog() {
		// Dismisses the earlier dialog so repeated back presses do not stack dialogs.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_tishi);
		String tishi = "服务正在进行中，请先完成服务\n(如果服务已经完成，请点击结束通话)";
		tv_content.setText(tishi);
		// The button only closes the dialog; the service keeps running.
		myDialog = DialogUtils.createDialog(view, this, false, "提示", false, new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	private void thisFinishOption() {
		// isServering goes back to false only when the end request succeeds, so back stays blocked
		// until then.
		if (isServering) {
			showOutDailog();
		} else {
			if (myCountDownTime != null) {
				myCountDownTime.cancel();
			}
			finishActivity();
		}

	}

	@Override
	public void finishActivity() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Null when onCreate returned before initPhoneListen because the orderId was empty.
		if (mPhoneStateListener != null)
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.finishActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			thisFinishOption();
			break;
		case R.id.ll_call:
			// The listener is removed only when the request actually went out; the callback
			// restores it on failure.
			if (startService()) {
				ll_call.setOnClickListener(null);
			}
			break;
		case R.id.ll_end_call:
			CommonUtils.logDebug("ZiXunTest", "endService() 来自按钮结束通话");
			endService();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_weituo);
		CommonUtils.logDebug("ZiXunTest", "LawyerWeituo");
		// A missing or empty orderId closes the screen before any view, listener or request is set
		// up.
		orderId = getIntent().getStringExtra("orderId");
		if (StringUtils.isEmpty(orderId)) {
			CommonUtils.showShortToast(LawyerWeituo.this, "订单信息有误");
			finish();
			return;
		}
		initView();
		initPhoneListen();
		// Shown until setDetailData hides it or onError shows the failure state.
		loadView.showLoading();
		getOrderData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean canOption = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through the same guard as the back icon, and returning true
			// consumes it so the default back handling does not finish the screen.
			canOption = true;
			thisFinishOption();
		} else {
			canOption = super.onKeyDown(keyCode, event);
		}
		return canOption;
	}

}
