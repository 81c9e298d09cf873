/*
 * Shows a reward (tip) screen where the user picks an amount (1, 5, 10 or 15) and one of four
 * payment methods, then pays for an existing order. Clicks only update the selection state
 * (reward_money, payType) until the confirm button sends a reward-creation request. A successful
 * response stores the returned order number in pay_orderno and hands it, with the amount, to the
 * inherited toPlay via zhifu. payResult receives the payment outcome and either opens the
 * thank-you page directly or first asks the server to confirm the order. All three server replies
 * arrive in one shared callback, which branches on the request code.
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

public class LawyerRewardActivity extends BasePayActivity2 {

	/**
	 * Read from the launching intent; onCreate finishes the screen if either is empty, so every
	 * request below can count on them being present.
	 */
	private String order_id;
	private String auid;
	/**
	 * Order number taken from the reward-creation reply (request code 81); zhifu and both status
	 * checks send it, so it only holds a usable value after that reply succeeded.
	 */
	String pay_orderno;

	private ImageView back;
	private TextView close;
	private LinearLayout ll_alipay, ll_wechat, ll_yuer, ll_yipaoliang;
	private TextView tv_enter_pay;
	TextView reward_1, reward_5, reward_10, reward_15;
	TextView alipay,wechat,yuer,yipaoliang;
	/**
	 * Starts at 1, the same value the reward_1 choice sets; it is sent as reward_money + "", so a
	 * choice of 5 is sent as "5.0".
	 */
	double reward_money = 1;// 赏
	/**
	 * zhifu turns this into a different code for toPlay: 0 becomes 2, 1 stays 1, 2 becomes 3 and 3
	 * becomes 4.
	 */
	int payType = 2; // 支付方式 0 微信 1 支付宝 2 余额 3 易票联

	/**
	 * Each payment row gives its own marker zhifu_icon_you and resets the other three to
	 * zhifu_icon_wu, so only one method looks chosen; the amount chips work the same way with a
	 * blue background and white text. Only tv_enter_pay starts network work.
	 */
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_alipay:
					yuer.setBackgroundResource(R.drawable.zhifu_icon_wu);
					alipay.setBackgroundResource(R.drawable.zhifu_icon_you);
					wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
					yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
					payType = 1;
					break;
				case R.id.ll_wechat:
					yuer.setBackgroundResource(R.drawable.zhifu_icon_wu);
					alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
					wechat.setBackgroundResource(R.drawable.zhifu_icon_you);
					yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
					payType = 0;
					break;
				case R.id.ll_yuer:
					yuer.setBackgroundResource(R.drawable.zhifu_icon_you);
					alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
					wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
					yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
					payType = 2;
					break;
				case R.id.ll_yipaoliang:
					yuer.setBackgroundResource(R.drawable.zhifu_icon_wu);
					alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
					wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
					yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_you);
					payType = 3;
					break;
				case R.id.iv_back:
					finishActivity();
					break;
				case R.id.tv_close:
					finishActivity();
					break;
				case R.id.tv_enter_pay:
					tijiaoInfo();
					break;
				case R.id.reward_1:
					reward_1.setBackgroundResource(R.drawable.radius5_bg_blue);
					reward_5.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_10.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_15.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_1.setTextColor(getResources().getColor(R.color.white));
					reward_5.setTextColor(getResources().getColor(R.color.text_color));
					reward_10.setTextColor(getResources().getColor(R.color.text_color));
					reward_15.setTextColor(getResources().getColor(R.color.text_color));
					reward_money = 1;
					break;
				case R.id.reward_5:
					reward_1.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_5.setBackgroundResource(R.drawable.radius5_bg_blue);
					reward_10.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_15.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_1.setTextColor(getResources().getColor(R.color.text_color));
					reward_5.setTextColor(getResources().getColor(R.color.white));
					reward_10.setTextColor(getResources().getColor(R.color.text_color));
					reward_15.setTextColor(getResources().getColor(R.color.text_color));
					reward_money = 5;
					break;
				case R.id.reward_10:
					reward_1.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_5.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_10.setBackgroundResource(R.drawable.radius5_bg_blue);
					reward_15.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_1.setTextColor(getResources().getColor(R.color.text_color));
					reward_5.setTextColor(getResources().getColor(R.color.text_color));
					reward_10.setTextColor(getResources().getColor(R.color.white));
					reward_15.setTextColor(getResources().getColor(R.color.text_color));
					reward_money = 10;
					break;
				case R.id.reward_15:
					reward_1.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_5.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_10.setBackgroundResource(R.drawable.radius5_bg_white);
					reward_15.setBackgroundResource(R.drawable.radius5_bg_blue);
					reward_1.setTextColor(getResources().getColor(R.color.text_color));
					reward_5.setTextColor(getResources().getColor(R.color.text_color));
					reward_10.setTextColor(getResources().getColor(R.color.text_color));
					reward_15.setTextColor(getResources().getColor(R.color.white));
					reward_money = 15;
					break;
			}
		}
	};
	/**
	 * Shared by three requests, told apart by requestCode: 81 creates the reward order, 211 checks
	 * its status after payment code 1, and 246 checks it after payment code 4.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String result, int requestCode) {
			// On success the loading dialog from tijiaoInfo stays up, because zhifu carries the
			// flow on. It is dismissed only when no order number came back, and the toast then
			// shows the server's reason or, if that is empty, the default failure text.
			if (requestCode == 81) {
				String msg = "";
				boolean flag = false;
				try {
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj != null) {
						String aresult = jsonobj.optString("result");
						// Both spellings of success are accepted; any other result value takes the
						// reason field as the message.
						if (aresult.equals("success") || aresult.equals("SUCCESS")) {
							JSONObject jobj = jsonobj.optJSONObject("data");
							pay_orderno = jobj.optString("order_no");
							if (!StringUtils.isEmpty(pay_orderno)) {
								flag = true;
								zhifu();
							}
						} else {
							msg = jsonobj.optString("reason");
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (!flag) {
					CommonUtils.dismissLoadingDialog();
					if (StringUtils.isEmpty(msg)) {
						msg = "打赏失败";
					}
					CommonUtils.showShortToast(LawyerRewardActivity.this, msg);
				}

			} else if (211 == requestCode) {// 打赏
				boolean flag = false;
				try {
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj != null) {
						if (jsonobj.optInt("status") == 1) {
							flag = true;
							CommonUtils.dismissLoadingDialog();
							toGanxieActivity();
						}
					}
				} catch (JSONException e1) {
					CommonUtils.dismissLoadingDialog();
					e1.printStackTrace();
				}
				// Allows one retry. After a first failed check getFundTimes goes from 0 to 1 and
				// the check runs again 1000 ms later. If that fails too, 1 is not below 1, so the
				// dialog is simply dismissed with no message.
				if (!flag) {
					if (getFundTimes < 1) {
						getFundTimes++;
						fundHandler.sendEmptyMessageDelayed(1, 1000);
					} else {
						CommonUtils.dismissLoadingDialog();
					}
				}

			} else if (246 == requestCode) {// 获取订单状态
				CommonUtils.dismissLoadingDialog();
				CommonUtils.logDebug("YiPiaoLiang", "detail ：" + result);
				// isChecked on the parsed SelectItem marks a paid order, and getText carries the
				// message shown when the order is not paid.
				SelectItem info = JsonParser.parseResult(result);
				if (info.isChecked()) {
					CommonUtils.showShortToast(LawyerRewardActivity.this, "打赏成功");
					toGanxieActivity();
				} else {
					String msg = info.getText();
					if (StringUtils.isEmpty(msg)) {
						msg = "打赏失败";
					}
					CommonUtils.showShortToast(LawyerRewardActivity.this, msg);
				}
			}

		}

		@Override
		public void onError(Exception e, int requestCode) {
			// Runs for all three request codes. An ApiUnknownException shows a dialog with its
			// message and then, not being an ApiErrorException, also gets the link_fall toast.
			CommonUtils.dismissLoadingDialog();
			if (e instanceof ApiUnknownException) {
				DialogUtils.showDialog(LawyerRewardActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerRewardActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerRewardActivity.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onCancel() {
		}
	};
	/**
	 * Counts status-check retries; payResult resets it to 0 before each first check, so every
	 * payment gets its own single retry.
	 */
	int getFundTimes = 0;
	/**
	 * Message 1 reruns the status check; sending it with a delay spaces the retry one second after
	 * the failed reply.
	 */
	Handler fundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				checkAlipyIsPaySuccess();
			}
		}
	};

	/**
	 * 检测订单是否支付成功
	 */
	final void checkAlipyIsPaySuccess() {
		CommonUtils.showLoadingDialog(LawyerRewardActivity.this, getResources().getString(R.string.wait));
		// The reply is handled in the request-code 211 branch, which may schedule the retry
		// through fundHandler.
		RequestParams param = ApiClient.createParams("rewardStatusCheck");
		param.put("order_no", pay_orderno);
		ApiClient.sendRequest("https://api.example/chinalawyer/index.php", 211, param, httpListener);
	}

	/**
	 * 检测用易票联支付订单是否支付成功
	 */
	private void checkYiPiaoLiangIsPaySuccess() {
		CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
		// The reply is handled in the request-code 246 branch, which makes a single check with no
		// retry.
		RequestParams param = ApiClient.createParams("inquiry_order_status");
		param.put("type", "2");
		param.put("order_no", pay_orderno);
		ApiClient.sendRequest("https://api.example/chinalawyer/index.php", 246, param, httpListener);
	}

	/**
	 * Binds the views and routes every clickable one to the shared click listener; only called
	 * when the intent carried both ids.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		close = (TextView) findViewById(R.id.tv_close);
		tv_enter_pay = (TextView) findViewById(R.id.tv_enter_pay);
		reward_1 = (TextView) findViewById(R.id.reward_1);
		reward_5 = (TextView) findViewById(R.id.reward_5);
		reward_10 = (TextView) findViewById(R.id.reward_10);
		reward_15 = (TextView) findViewById(R.id.reward_15);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_yuer = (LinearLayout) findViewById(R.id.ll_yuer);
		ll_yipaoliang = (LinearLayout) findViewById(R.id.ll_yipaoliang);
		alipay = (TextView) findViewById(R.id.alipay);
		wechat = (TextView) findViewById(R.id.wechat);
		yuer = (TextView) findViewById(R.id.yuer);
		yipaoliang = (TextView) findViewById(R.id.yipaoliang);

		ll_alipay.setOnClickListener(click);
		ll_wechat.setOnClickListener(click);
		ll_yuer.setOnClickListener(click);
		ll_yipaoliang.setOnClickListener(click);
		back.setOnClickListener(click);
		close.setOnClickListener(click);
		tv_enter_pay.setOnClickListener(click);
		reward_1.setOnClickListener(click);
		reward_5.setOnClickListener(click);
		reward_10.setOnClickListener(click);
		reward_15.setOnClickListener(click);
	}

	/**
	 * 提交信息
	 */
	final void tijiaoInfo() {
		CommonUtils.showLoadingDialog(this, "请稍后...");
		// Creates the reward order from the user's token, the order and auid from the intent, and
		// the chosen amount; the reply is handled under request code 81.
		RequestParams param = ApiClient.createParams("daShang");
		param.put("token", MyApplication.getInstance().getUser().getToken());
		param.put("order_id", order_id);
		param.put("auid", auid);
		param.put("money", reward_money + "");
		ApiClient.sendRequest("https://api.example/chinalawyer/index.php", 81, param, httpListener);
	}

	/**
	 * 去感谢页面
	 */
	final void toGanxieActivity() {
		// Finishing after the launch takes this paid form off the back stack.
		ActivityLauncher.startThankPay(this);
		finish();
	}

	// 支付
	final void zhifu() {
		// Only reached from the code-81 success branch, so pay_orderno is set; the last argument
		// is 2 for every method.
		if (payType == 0) {
			toPlay(2, pay_orderno, reward_money, 2);
		} else if (payType == 1) {
			toPlay(1, pay_orderno, reward_money, 2);
		} else if (payType == 2) {
			toPlay(3, pay_orderno, reward_money, 2);
		} else if (payType == 3) {
			toPlay(4, pay_orderno, reward_money, 2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_reward);
		order_id = getIntent().getStringExtra("order_id");
		auid = getIntent().getStringExtra("auid");
		// Without both extras the screen closes before initView, so no listener is ever bound.
		if (StringUtils.isEmpty(order_id) || StringUtils.isEmpty(auid)) {
			CommonUtils.showShortToast(this, "信息有误");
			finish();
		} else
			initView();
	}

	@Override
	public void payResult(String payOrderNo, int payApiType, boolean payResult, String message) {
		super.payResult(payOrderNo, payApiType, payResult, message);
		// Only successful outcomes are handled here; codes 1 and 4 are confirmed with the server
		// before the thank-you page, while 2 and 3 go straight to it.
		if (payResult) {
			if (payApiType == 1) {
				getFundTimes = 0;
				checkAlipyIsPaySuccess();
			} else if (payApiType == 2) {
				toGanxieActivity();
			} else if (payApiType == 3) {// yue
				toGanxieActivity();
			} else if (payApiType == 4) {// yi piao lian
				checkYiPiaoLiangIsPaySuccess();
			}
		}
	}

}
