/*
 * Runs a timed phone-service session in which the signed-in lawyer calls a defendant whose order
 * id, name and phone arrive as intent extras. Tapping the call row posts a start-time request, and
 * a successful reply stores the returned service id, swaps the call row for a ten-minute countdown
 * and dials the number. The end-call row, the countdown finishing, or the phone going idle after
 * being off-hook all call endService, which posts an end-time request tagged with that id. A
 * successful end reply sets result 100 and finishes the screen after unregistering the call-state
 * listener; while a session runs, back is blocked by a dialog.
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
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.utils.AppCountDownTimer;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被告信息
 * 
 */
public class LawyerCallBeiGaoServeing extends BaseActivity implements
		OnClickListener {
	private ImageView back;
	private TextView tv_client_name;
	private ImageView iv_lawyer_head;
	private LinearLayout ll_end_call;
	private AppCountDownTimer myCountDownTime;
	/**
	 * Countdown length in milliseconds: 1000 * 60 * 10 = 600000, that is ten minutes.
	 */
	private long daojishiTime = 1000 * 60 * 10;

	LinearLayout ll_call, ll_countdown;
	TextView tv_time;
	Dialog myDialog;

	private String orderId = "", beigaoName = "";
	/**
	 * serviceId stays empty until a start reply supplies it, and endService refuses to run while
	 * it is empty.
	 */
	String beigaoPhone = "", serviceId = "";
	/**
	 * Set true by a successful start reply and false by a successful end reply; thisFinishOption
	 * reads it to decide whether leaving is allowed.
	 */
	boolean isServering = false;// 是否服务中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_user_serveing);

		orderId = this.getIntent().getStringExtra("orderId");
		beigaoName = this.getIntent().getStringExtra("beigaoName");
		beigaoPhone = this.getIntent().getStringExtra("beigaoPhone");

		// Finishing here happens before views are bound or the call listener is registered, so
		// nothing else on this screen runs.
		if (StringUtils.isEmpty(orderId) || StringUtils.isEmpty(beigaoPhone)) {
			CommonUtils.showShortToast(LawyerCallBeiGaoServeing.this, "信息错误");
			finish();
			return;
		}

		initView();
		initData();
		// Listening starts only after the views exist, because an idle-after-off-hook event calls
		// endService, which touches the timer and dialogs.
		initPhoneListen();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_countdown = (LinearLayout) findViewById(R.id.ll_countdown);
		ll_end_call = (LinearLayout) findViewById(R.id.ll_end_call);
		tv_time = (TextView) findViewById(R.id.tv_time);

		iv_lawyer_head = (ImageView) findViewById(R.id.iv_lawyer_head);

		tv_client_name = (TextView) findViewById(R.id.tv_client_name);

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_order_info);// 订单信息
		ll.setVisibility(View.GONE);

		back.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_end_call.setOnClickListener(this);

	}

	private void initData() {
		CommonUtils.logDebug("ZiXunTest", "orderId:" + orderId);
		CommonUtils.setTextOrDefault(tv_client_name, beigaoName, "被告知人");

		int width = getResources().getDimensionPixelOffset(
				R.dimen.lawyer_head_wh2);
		DisplayImageOptions options = ImageOptions.createRoundedOptions(width / 2,
				R.drawable.header);
		// The avatar loaded is the logged-in user's, requested at width by width; a corner radius
		// of half the width makes it round.
		String url = ImageOptions.buildImageUrl(MyApplication.getInstance()
				.getUser().getAvatarUrl(), width, width,
				2);
		ImageLoader.getInstance().displayImage(url, iv_lawyer_head,
				options);
	}

	/**
	 * Sends time_type 1 with the current time in seconds, tagged 77 so httpListener can route the
	 * reply. It returns true in every case, so onClick always detaches the call row's listener;
	 * only failure paths in httpListener reattach it, which blocks double taps while a request is
	 * pending.
	 */
	private boolean startService() {
		CommonUtils.showLoadingDialog(LawyerCallBeiGaoServeing.this, "请稍后...");
		RequestParams params = ApiClient
				.createParams("updateServiceTime");
		params.put("token", MyApplication.getInstance()
				.getUser().getToken());
		params.put("is_third", "1");
		params.put("time_type", "1");// time_type 1（开始计时间）；2（结束计时间）
		params.put("order_id", orderId);
		// Seconds come from integer division, so 5999 ms becomes "5".
		params.put("start_time",
				System.currentTimeMillis() / 1000 + "");
		ApiClient.sendRequest(
				"https://service.example/api/index.php", 77,
				params, httpListener);

		return true;
	}

	/**
	 * An empty serviceId means no start reply has succeeded, so nothing is sent. The timer is
	 * cancelled and nulled first so its onFinish cannot call this method a second time during the
	 * request.
	 */
	final void endService() {
		if (StringUtils.isEmpty(serviceId)) {
			CommonUtils.showShortToast(LawyerCallBeiGaoServeing.this,
					"请拨打电话，开始服务");
			return;
		}
		// 停止计时器
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			myCountDownTime = null;
		}
		CommonUtils.showLoadingDialog(LawyerCallBeiGaoServeing.this, "请稍后...");
		RequestParams params = ApiClient
				.createParams("updateServiceTime");
		params.put("token", MyApplication.getInstance()
				.getUser().getToken());
		params.put("is_third", "1");
		params.put("time_type", "2");// time_type 1（开始计时间）；2（结束计时间）
		params.put("order_id", orderId);
		params.put("id", serviceId);
		params.put("end_time",
				System.currentTimeMillis() / 1000 + "");
		ApiClient.sendRequest(
				"https://service.example/api/index.php", 78,
				params, httpListener);
	}

	/**
	 * Both callbacks dismiss the loading dialog first; replies are told apart only by the tag
	 * passed to sendRequest, 77 for start and 78 for end.
	 */
	private ApiCallback httpListener = new ApiCallback() {
		public void onCancel() {
		}

		@Override
		public void onComplete(String data, int operationReqId) {
			CommonUtils.dismissLoadingDialog();
			if (operationReqId == 77) {// 拨打用户电话
				try {
					JSONObject jbs = new JSONObject(data);
					String result = jbs.optString("result");
					// Only the exact strings "success" and "SUCCESS" count; any other value
					// re-enables the call row so the lawyer can retry.
					if (result.equals("success") || result.equals("SUCCESS")) {
						JSONObject jb = jbs.optJSONObject("data");
						serviceId = jb.optString("id");
						CommonUtils.logDebug("ZiXunTest", "serviceId:"
								+ serviceId);
						// 开始通话
						ll_call.setVisibility(View.GONE);
						ll_countdown.setVisibility(View.VISIBLE);

						// The countdown starts before dialing, so it measures from the server's
						// confirmation rather than from when the call connects.
						setCountDownTimer();
						isServering = true;

						CommonUtils.callPhone(LawyerCallBeiGaoServeing.this,
								beigaoPhone);
					} else {
						CommonUtils.showShortToast(
								LawyerCallBeiGaoServeing.this, "拨打电话失败");
						ll_call.setOnClickListener(LawyerCallBeiGaoServeing.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ll_call.setOnClickListener(LawyerCallBeiGaoServeing.this);
				}
			} else if (operationReqId == 78) {
				try {
					JSONObject jbs = new JSONObject(data);
					String result = jbs.optString("result");
					String code = jbs.optString("code");
					// 结束成功时返回 update；code 0014/0011 表示服务已结束，同样关闭界面
					if (result.equals("update") || result.equals("success")
							|| result.equals("SUCCESS") || code.equals("0014")
							|| code.equals("0011")) {
						isServering = false;

						setResult(100);// 服务已经结束，通知其他界面
						finishActivity();
					} else {
						CommonUtils.showShortToast(
								LawyerCallBeiGaoServeing.this, "结束服务失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showShortToast(
							LawyerCallBeiGaoServeing.this, "结束服务失败");
				}
			}

		}

		@Override
		public void onError(Exception e, int operationReqId) {
			CommonUtils.dismissLoadingDialog();
			// Only a failed start needs the call row re-enabled; the end row's listener is never
			// removed, so a failed end can be retried directly.
			if (operationReqId == 77)
				ll_call.setOnClickListener(LawyerCallBeiGaoServeing.this);
			// An unknown exception shows its message in a dialog and then, since it is not an
			// ApiErrorException, also the link-failure toast.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(LawyerCallBeiGaoServeing.this,
						e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerCallBeiGaoServeing.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerCallBeiGaoServeing.this,
						getString(R.string.link_fall));
			}
		}
	};

	/**
	 * Any running timer is cancelled before a new one replaces it, so only one countdown ticks at
	 * a time, once per second.
	 */
	final void setCountDownTimer() {
		if (myCountDownTime != null)
			myCountDownTime.cancel();
		myCountDownTime = new AppCountDownTimer(daojishiTime, 1000) {
			@Override
			public void onFinish() {
				// 倒计时结束
				CommonUtils.logDebug("ZiXunTest", "endService() 来自倒计时结束");
				endService();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// 倒计时的间隔 millisUntilFinished
				long second = millisUntilFinished / 1000;
				// Example: 125400 ms gives 125 s, shown as 2:05 with a zero pad; 45000 ms shows
				// "45s"; at 0 the last text is left in place.
				if (second > 0) {
					if (second < 60) {
						tv_time.setText("倒 计 时 " + second + "s");
					} else {
						long minute = second / 60;
						long second2 = second % 60;
						if (second2 < 10) {
							tv_time.setText("倒 计 时 \n" + minute + ":0" + second2);
						} else {
							tv_time.setText("倒 计 时 \n" + minute + ":" + second2);
						}
					}
				}
			}
		};
		myCountDownTime.start();
	}

	/**
	 * 当前页面不可退出 当前服务正在服务中
	 */
	private void showOutDailog() {
		// Dismissing the previous dialog keeps repeated back presses from stacking dialogs.
		if (myDialog != null)
			myDialog.dismiss();
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_tishi);
		tv.setText("服务正在进行，请先完成服务\n(如果服务已经完成，请点击结束通话)");
		myDialog = DialogUtils.createDialog(v, this, false, "提示", false,
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						myDialog.dismiss();
					}
				});
		myDialog.show();
	}

	/**
	 * Despite its name this flag is set on OFFHOOK; an IDLE state ends the service only after an
	 * off-hook state was seen, and the flag is cleared first so one hang-up triggers one end
	 * request.
	 */
	boolean isRinging = false;
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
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
			case TelephonyManager.CALL_STATE_OFFHOOK:// 通话中
					CommonUtils.logDebug("ZiXunTest", "律师 处于打电话的状态");
				isRinging = true;
				break;
			default:
				break;
			}
		}
	};

	private void initPhoneListen() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The call-state listener is unregistered before the base finish so a later idle event cannot
	 * call endService on a closed screen.
	 */
	@Override
	public void finishActivity() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mPhoneStateListener != null) {
			telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.finishActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			thisFinishOption();
			break;
		case R.id.ll_call:
			if (startService())
				ll_call.setOnClickListener(null);
			break;
		case R.id.ll_end_call://停止计时器
			CommonUtils.logDebug("ZiXunTest", "endService() 来自按钮结束通话");
			endService();
			break;
		default:
			break;
		}
	}

	/**
	 * While a session runs the user is kept on the screen; otherwise the timer is cancelled so
	 * onFinish cannot fire after leaving.
	 */
	private void thisFinishOption() {
		if (isServering) {
			showOutDailog();
		} else {
			if (myCountDownTime != null)
				myCountDownTime.cancel();
			finishActivity();
		}
	}

	/**
	 * The back key is always consumed, so the system's default back handling never runs here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果是服务类型的，等待服务执行结束才能进行其它操作
			thisFinishOption();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
