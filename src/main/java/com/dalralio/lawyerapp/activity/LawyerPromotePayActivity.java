/*
 * Runs the checkout for a lawyer-promotion order. It checks the intent extras, shows the lawyer's
 * profile, and lets the user pick one of four payment options. Confirming posts a SumbitOrder
 * request. The returned order id and number then drive toPlay, a status check for the chosen pay
 * way, and finally a bandingLawyer request. Every request reports to the one httpListener, which
 * tells the steps apart by request code (72, 82, 236, 234). The flow keeps orderId and pay_orderno
 * as shared state between these steps.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.TopBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class LawyerPromotePayActivity extends BasePayActivity2 implements View.OnClickListener {
	private TopBarView top_view;
	private TextView tv_money, yuer;
	private LinearLayout ll_alipay, ll_wechat, ll_yuer,ll_yipaoliang;
	private TextView alipay, wechat,yipaoliang;
	/**
	 * Starts at 2, so confirming without touching any option takes the payType 2 path, the only
	 * one allowed for a zero amount.
	 */
	private int payType = 2; // 0微信，1支付宝，2余额，3 yipaoliang
	private ImageView img;
	private TextView name, grade, order_number, good_number, patient_number, careful_number, attitude_number, enter;
	/**
	 * Kept as the raw extra string: it is parsed to a double in onClick and toZhiFu, and sent
	 * unparsed as amount and real_amount.
	 */
	private String money;
	private LawyerInfo lawyerInfo = null;
	private String zixunId = "";
	private String zixunTypeName = "";
	private String price_team_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_promote_pay);
		zixunId = getIntent().getStringExtra("zixunId");
		zixunTypeName = getIntent().getStringExtra("zixunTypeName");
		price_team_id = getIntent().getStringExtra("price_team_id");
		money = getIntent().getStringExtra("money");
		lawyerInfo = (LawyerInfo) getIntent().getSerializableExtra("info");
		// zixunId, money, price_team_id and the info object are all required, but zixunTypeName
		// may be missing. The return stops initView and setData from running on a finishing
		// activity.
		if (StringUtils.isEmpty(zixunId) || StringUtils.isEmpty(money) || StringUtils.isEmpty(price_team_id)
				|| null == lawyerInfo) {
			CommonUtils.showShortToast(this, "抱歉,信息错误");
			finish();
			return;
		}
		// Views must be looked up before initListener and setData use them.
		initView();
		initListener();
		setData();
	}

	private void initView() {
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle("支付");
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText("￥" + money);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_yuer = (LinearLayout) findViewById(R.id.ll_yuer);
		ll_yipaoliang = (LinearLayout) findViewById(R.id.ll_yipaoliang);
		alipay = (TextView) findViewById(R.id.alipay);
		wechat = (TextView) findViewById(R.id.wechat);
		yuer = (TextView) findViewById(R.id.yuer);
		yipaoliang = (TextView) findViewById(R.id.yipaoliang);
		enter = (TextView) findViewById(R.id.tv_confirm_pay);
		img = (ImageView) findViewById(R.id.iv_image);
		name = (TextView) findViewById(R.id.tv_name);
		grade = (TextView) findViewById(R.id.tv_grade);
		order_number = (TextView) findViewById(R.id.tv_order_number);
		good_number = (TextView) findViewById(R.id.tv_good_number);
		patient_number = (TextView) findViewById(R.id.tv_patient_number);
		careful_number = (TextView) findViewById(R.id.tv_careful_number);
		attitude_number = (TextView) findViewById(R.id.tv_attitude_number);
	}

	private void setData() {
		CommonUtils.setTextOrDefault(name, lawyerInfo.getName(), "---");
		order_number.setText(lawyerInfo.getOrderCount());
		// Only a value other than the exact "暂无评价" text gets a percent sign, so "98" shows as
		// "98%".
		if (lawyerInfo.getPraiseRate().equals("暂无评价")) {
			good_number.setText(lawyerInfo.getPraiseRate());
		} else {
			good_number.setText(lawyerInfo.getPraiseRate() + "%");
		}
		patient_number.setText("够耐心" + lawyerInfo.getPatientRating());
		careful_number.setText("够仔细" + lawyerInfo.getCarefulRating());
		attitude_number.setText("态度好" + lawyerInfo.getAttitudeRating());
		grade.setText("LV" + lawyerInfo.getLevel());
		// The corner radius is half the head size, which makes the image a circle. The same pixel
		// size is passed to buildImageUrl for both dimensions.
		int size = getResources().getDimensionPixelOffset(R.dimen.lawyer_head_wh);
		DisplayImageOptions options = ImageOptions.createRoundedOptions(size / 2, R.drawable.header);
		String url = ImageOptions.buildImageUrl(lawyerInfo.getHeadImageUrl(), size, size, 2);
		ImageLoader.getInstance().displayImage(url, img, options);
	}

	private void initListener() {
		top_view.getIv_left().setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		ll_yuer.setOnClickListener(this);
		ll_yipaoliang.setOnClickListener(this);
		enter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// There is no return here, so the switch below still runs with the back button's id.
		if (v == top_view.getIv_left()) {
			finishActivity();
		}
		// Each option case highlights only its own label, clears the other three, and records the
		// matching payType.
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
			case R.id.ll_yipaoliang:
				yuer.setBackgroundResource(R.drawable.zhifu_icon_wu);
				alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
				wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
				yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_you);
				payType = 3;
				break;
			case R.id.ll_yuer:
				yuer.setBackgroundResource(R.drawable.zhifu_icon_you);
				alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
				wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
				yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
				payType = 2;
				break;
			case R.id.tv_confirm_pay: {
				double payMoney;
				try {
					// A money value that cannot be parsed blocks ordering here. toZhiFu repeats
					// the same parse before paying.
					payMoney = Double.parseDouble(money);
				} catch (Exception e) {
					CommonUtils.showShortToast(this, "价格信息有误");
					break;
				}
				// A free order must use payType 2. For example, money "0.00" with payType 1 gives
				// 0.0 and shows the toast, and no order is sent.
				if (payMoney == 0 && payType != 2) {
					CommonUtils.showShortToast(this, "请选择余额支付");
					break;
				}
				toOrder();

				break;
			}
		}
	}

	/**
	 * 下单
	 */
	public void toOrder() {
		CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
		// The order is created before any payment, and money is sent as "0" while amount and
		// real_amount carry the price. Only the selected lawyer, price_team_id, zixunTypeName and
		// money vary between calls.
		RequestParams params = ApiClient.createParams("SumbitOrder");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("law_id", zixunId);
		params.put("advice_type", "1");
		params.put("call_type", "3");
		params.put("price_team_id", price_team_id);// 价格
		params.put("law_type", zixunTypeName);
		params.put("cid", "");
		params.put("money", "0");
		params.put("lang", "普通话");
		params.put("is_pay_another", "0");
		params.put("another_phone", "");
		params.put("payid", "3");
		params.put("category_type", "1");
		params.put("amount", money);
		params.put("real_amount", money);
		// Request code 72 routes the reply to the order-creation branch of httpListener.
		ApiClient.sendRequest("https://api.example/service/index.php", 72, params, httpListener);// 发起下单请求
	}

	/**
	 * Shared callback for all four requests. requestCode picks the branch, and each branch
	 * dismisses the loading dialog that its request showed.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception e, int requestCode) {
			CommonUtils.dismissLoadingDialog();
			// The two checks are independent. An ApiUnknownException that is not also an
			// ApiErrorException gets both the error dialog and the link_fall toast.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(LawyerPromotePayActivity.this, e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerPromotePayActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerPromotePayActivity.this, getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String result, int requestCode) {
			// 以下是订单生成成功回调获取到的订单信息
			if (requestCode == 72) {
				CommonUtils.dismissLoadingDialog();
				String errorMsg = null;
				String orderid = "";
				String order_no = "";
				try {
					// The order counts as created only when data holds both a non-empty id and
					// order_no. Otherwise the top-level reason is shown, or a generic failure
					// message if it is empty.
					final JSONObject object = new JSONObject(result);
					JSONObject object2 = object.optJSONObject("data");
					if (object2 != null) {
						orderid = object2.optString("id");
						order_no = object2.optString("order_no");
					}
					if (!StringUtils.isEmpty(orderid) && !StringUtils.isEmpty(order_no)) {
						CommonUtils.logDebug("zixunTest", "orderid:" + orderid);
						CommonUtils.logDebug("zixunTest", "order_no:" + order_no);
						// These fields carry the order into later steps: orderId goes to
						// bandingLayer and checkAlipyIsPaySuccess, and pay_orderno goes to toPlay
						// and checkYiPiaoLiangIsPaySuccess.
						orderId = orderid;
						pay_orderno = order_no;
						toZhiFu();
					} else {
						errorMsg = object.optString("reason");
						if (!StringUtils.isEmpty(errorMsg)) {
							CommonUtils.showShortToast(LawyerPromotePayActivity.this, errorMsg);
						} else {
							CommonUtils.showShortToast(LawyerPromotePayActivity.this, "下单失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showShortToast(LawyerPromotePayActivity.this, "下单失败");
				}
			} else if (82 == requestCode) {// 请求支付成功结果
				// Result of getOrderDetail. Only data.status equal to 1 counts as paid, which
				// binds the lawyer and returns before the retry logic.
				boolean isPaySuccess = false;
				try {
					JSONObject object = new JSONObject(result);
					if (null != object) {
						JSONObject dataObj = object.optJSONObject("data");
						if (null != dataObj) {
							int status = dataObj.optInt("status");
							if (1 == status) {
								CommonUtils.dismissLoadingDialog();
								isPaySuccess = true;
								bandingLayer();// 绑定律师
								return;
							}
						}
					}
				} catch (JSONException e2) {
					CommonUtils.dismissLoadingDialog();
					e2.printStackTrace();
				}
				// With getFundTimes reset to 0, the first unpaid reply schedules one more check
				// after 1000 ms and the second dismisses the dialog. That makes at most two checks
				// per payment result.
				if (!isPaySuccess) {
					if (getFundTimes < 1) {
						getFundTimes++;
						fundHandler.sendEmptyMessageDelayed(1, 1000);
					} else {
						CommonUtils.dismissLoadingDialog();
					}
				}
			}else if(236 == requestCode){// 请求支付成功结果
				// Result of the yipaoliang status check. JsonParser.parseResult turns it into a
				// SelectItem whose checked flag means paid and whose text holds the error message.
				CommonUtils.dismissLoadingDialog();
				CommonUtils.logDebug("YiPiaoLiang", "detail ："+result);
				SelectItem item = JsonParser.parseResult(result);
				if(item.isChecked()){
					bandingLayer();// 绑定律师
				}else{
					String errorMsg = item.getText();
					if(StringUtils.isEmpty(errorMsg)){
						CommonUtils.showShortToast(LawyerPromotePayActivity.this, "支付失败");
					}else{
						CommonUtils.showShortToast(LawyerPromotePayActivity.this, errorMsg);
					}
				}
			}  else if (requestCode == 234) {// 绑定律师
												// 并切换界面
				CommonUtils.dismissLoadingDialog();
				// A successful bind ends the flow: the activity returns result code 100 to its
				// caller and finishes. A failed bind leaves the user on this screen.
				SelectItem item = JsonParser.parseResult(result);
				if (item.isChecked()) {
					CommonUtils.showLongToast(LawyerPromotePayActivity.this, "下单成功，等待律师服务");
					setResult(100);
					finish();
				} else {
					String msg = item.getText();
					if (StringUtils.isEmpty(msg)) {
						CommonUtils.showLongToast(LawyerPromotePayActivity.this, "绑定律师失败");
					} else {
						CommonUtils.showLongToast(LawyerPromotePayActivity.this, msg);
					}
				}
			}

		}

		@Override
		public void onCancel() {
			CommonUtils.dismissLoadingDialog();
		}

	};

	/**
	 * Empty until the order-creation reply arrives, so the pay, check and bind steps must only run
	 * after request 72 succeeds.
	 */
	String orderId = "";
	String pay_orderno = "";

	/**
	 * The payWay values handled here are the codes toZhiFu passes to toPlay. Ways 2 and 3 bind the
	 * lawyer right away, 1 first confirms the order through getOrderDetail, and 4 first checks the
	 * yipaoliang status.
	 */
	@Override
	public void payResult(String orderNo, int payWay, boolean success, String message) {
		if (!success) {
			if (!StringUtils.isEmpty(message)) {
				CommonUtils.showShortToast(this, message);
			} else {
				CommonUtils.showShortToast(this, "支付失败");
			}
		} else if (payWay == 1) {
			// Resetting the counter gives every successful payWay 1 result its own retry
			// allowance.
			getFundTimes = 0;
			checkAlipyIsPaySuccess();
		} else if (payWay == 2) {
			bandingLayer();
		} else if (payWay == 3) {
			bandingLayer();
		} else if (payWay == 4) {
			checkYiPiaoLiangIsPaySuccess();
		}
	}

	/**
	 * Maps payType to toPlay's pay-way code: 0 to 2, 1 to 1, 2 to 3, and 3 to 4. Any other payType
	 * makes no call.
	 */
	public void toZhiFu() {
		double payMoney = 0.0;
		try {
			payMoney = Double.parseDouble(money);
		} catch (Exception e) {
			CommonUtils.showShortToast(this, "价格信息有误");
			return;
		}
		if (payType == 0) {
			toPlay(2, pay_orderno, payMoney, 1);
		} else if (payType == 1) {
			toPlay(1, pay_orderno, payMoney, 1);
		} else if (payType == 2) {
			toPlay(3, pay_orderno, payMoney, 1);
		}else if(payType == 3){
			toPlay(4, pay_orderno, payMoney, 1);
		}
	}

	/**
	 * Binds the lawyer from the info extra to the created order by orderId. The reply comes back
	 * under code 234.
	 */
	public void bandingLayer() {
		CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
		RequestParams params = ApiClient.createParams("bandingLawyer");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("uid", lawyerInfo.getUid());
		params.put("id", orderId);
		ApiClient.sendRequest("https://api.example/service/index.php", 234, params, httpListener);
	}

	/**
	 * Counts the delayed re-checks done for the current payWay 1 result.
	 */
	int getFundTimes = 0;

	/**
	 * Created with the default constructor, so it posts to the thread that built the activity.
	 * Message 1 re-runs the getOrderDetail check.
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
	 * 支付宝支付成功回调后，请求后台确认是否支付成功
	 */
	final void checkAlipyIsPaySuccess() {
		// Queries the order by orderId with utype "1". The reply is handled under code 82, and
		// each call shows the loading dialog again.
		CommonUtils.logDebug("alipayPay", "orderid:" + orderId);
		CommonUtils.showLoadingDialog(LawyerPromotePayActivity.this, getResources().getString(R.string.wait));
		RequestParams params = ApiClient.createParams("getOrderDetail");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		// Id
		params.put("id", orderId);
		ApiClient.sendRequest("https://api.example/service/index.php", 82, params, httpListener);
	}
	
	/**
	 * Unlike the other requests, this one sends no token and identifies the order by pay_orderno
	 * rather than orderId.
	 */
	private void checkYiPiaoLiangIsPaySuccess() {
		CommonUtils.showLoadingDialog(LawyerPromotePayActivity.this, getResources().getString(R.string.wait));
		RequestParams params = ApiClient.createParams("checkYiPiaoLiangPayStatus");
		params.put("type", "1");
		params.put("order_no", pay_orderno);
		ApiClient.sendRequest("https://api.example/service/index.php", 236, params, httpListener);
	}

}
