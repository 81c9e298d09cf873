/*
 * Top-up screen: the user types an amount, picks one of three payment rows and confirms. toZhifu
 * checks the amount and passes it to the inherited toChongZhi with pay-type code 2, 1 or 4, and
 * the base class reports back through payResult. Types 1 and 2 finish at once with result 100,
 * while type 4 is confirmed by a server request with tag 236. The tag 120 branch polls the user's
 * balance and counts the top-up as done when it differs from the oldMoney captured in onCreate,
 * retrying once through fundHandler.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONObject;

/**
 * 充值
 * 
 * @ClassName: ChongZhiActivity
 */

public class ChongZhiActivity extends BasePayActivity2 implements View.OnClickListener {
	private LinearLayout ll_alipay;
	private LinearLayout ll_wechat;
	private LinearLayout ll_yipaoliang;
	private EditText et_money;
	private TextView alipay;
	private TextView wechat;
	private TextView yipaoliang;
	private TextView enter;
	private ImageView back;
	/**
	 * Selected row: 0 for ll_wechat (the default), 1 for ll_alipay, 2 for ll_yipaoliang.
	 */
	private int i = 0;
	/**
	 * Balance at entry; the tag 120 check treats any change from it as a successful top-up.
	 */
	String oldMoney="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhi);
		initView();
		oldMoney=MyApplication.getInstance().getUser().getMoney();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_yipaoliang = (LinearLayout) findViewById(R.id.ll_yipaoliang);
		alipay = (TextView) findViewById(R.id.alipay);
		wechat = (TextView) findViewById(R.id.wechat);
		yipaoliang = (TextView) findViewById(R.id.yipaoliang);
		enter = (TextView) findViewById(R.id.tv_confirm_pay);
		et_money = (EditText) findViewById(R.id.et_money);
		back.setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		ll_yipaoliang.setOnClickListener(this);
		enter.setOnClickListener(this);

	}

	private void toZhifu() {
		String money = et_money.getText().toString().trim();
		double netMoney = -1;
		if (StringUtils.isEmpty(money)) {
			CommonUtils.showShortToast(this, "请先输入充值金额");
		} else {
			try {
				// On a parse failure netMoney keeps its -1 sentinel, which the next check reports
				// as a bad format.
				netMoney = Double.parseDouble(money);
			} catch (Exception e) {
			
			}
			// The checks run in order: format, zero, negative, then at most two decimals; only an
			// amount that passes all four is charged.
			if (netMoney == -1) {
				CommonUtils.showShortToast(this, "请输入正确格式的金额");
			} else if (netMoney == 0) {
				CommonUtils.showShortToast(this, "充值金额不能为0");
			} else if (netMoney < 0) {
				CommonUtils.showShortToast(this, "充值金额不能少于0");
			} else if (money.contains(".")
					&& ((money.length() - 1) - money.toString().indexOf(".")) > 2) {
				// Counts the characters after the dot: "12.345" gives (6-1)-2=3 and is rejected,
				// while "12.34" gives 2 and passes.
				CommonUtils.showShortToast(this, "小数点后最多2位");
			} else {
				// The row index becomes a pay-type code: 0→2, 1→1, 2→4, the same codes payResult
				// checks.
				if (i == 0) {
					toChongZhi(2, netMoney);
				} else if (i == 1) {
					toChongZhi(1, netMoney);
				} else if(i==2){
					toChongZhi(4, netMoney);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.ll_wechat:
			alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
			wechat.setBackgroundResource(R.drawable.zhifu_icon_you);
			yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
			i = 0;
			break;
		case R.id.ll_alipay:
			alipay.setBackgroundResource(R.drawable.zhifu_icon_you);
			wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
			yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_wu);
			i = 1;
			break;
		case R.id.ll_yipaoliang:
			alipay.setBackgroundResource(R.drawable.zhifu_icon_wu);
			wechat.setBackgroundResource(R.drawable.zhifu_icon_wu);
			yipaoliang.setBackgroundResource(R.drawable.zhifu_icon_you);
			i = 2;
			break;
		case R.id.tv_confirm_pay:
			toZhifu();
			break;

		}
	}

	@Override
	public void payResult(String transactionId, int payType, boolean success, String msg) {
		// Types 1 and 2 count as done on the base class's success flag alone; type 4 is confirmed
		// with the server using transactionId.
		if (success) {
			if (payType == 1) { // 支付宝支付成功
				CommonUtils.showShortToast(ChongZhiActivity.this, "充值成功");
				setResult(100);
				finishActivity();
			} else if (payType == 2) { // 微信支付成功
				CommonUtils.showShortToast(ChongZhiActivity.this, "充值成功");
				setResult(100);
				finishActivity();
			} else if(payType==4){
				checkYiPiaoLiangIsPaySuccess(transactionId);
			}
		} else { // 支付失败
			if (!StringUtils.isEmpty(msg)) {
				CommonUtils.showShortToast(ChongZhiActivity.this, msg);
			} else {
				CommonUtils.showShortToast(ChongZhiActivity.this, "充值失败");
			}
		}
	}
	
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String content, int tag) {
			if (120 == tag) { // 个人积分
				boolean success=false;
				try {
					JSONObject obj=new JSONObject(content);
					String result=obj.optString("result");
					if(result.equals("success"))
					{
						String money=obj.optString("money");
						double integral=obj.optDouble("integral");
						UserInfo userInfo=MyApplication.getInstance().getUser();
						// integral is cast to int, so a value such as 12.9 is stored as 12.
						userInfo.setIntegral((int) integral);
						userInfo.setMoney(money);
						// Success means the server balance string differs from oldMoney; an
						// unchanged balance or any exception while parsing leaves success false.
						if(!oldMoney.equals(money))
						{
							success=true;
						}
					}
				} catch (Exception e) {
					
						}
				if(success)
				{
					CommonUtils.dismissLoadingDialog();
					CommonUtils.showShortToast(ChongZhiActivity.this, "充值成功");
					setResult(100);
					finishActivity();
				}
				else{
					// getFundTimes is never reset, so this branch re-polls at most once, after one
					// second; later failures only close the dialog.
					if(getFundTimes<1)
					{
						getFundTimes++;
						fundHandler.sendEmptyMessageDelayed(1, 1000);
					}else
					{
						CommonUtils.dismissLoadingDialog();
					}
				}
			}else if(236==tag){
				CommonUtils.dismissLoadingDialog();
				CommonUtils.logDebug("YiPiaoLiang", "detail ："  + content);
				// If the result is not checked, the dialog closes with no message and the screen
				// stays open.
				if(JsonParser.parseResult(content).isChecked()){
					CommonUtils.showShortToast(ChongZhiActivity.this, "充值成功");
					setResult(100);
					finishActivity();
				}
			}
		}
	
		@Override
		public void onError(Exception error, int tag) {
			CommonUtils.dismissLoadingDialog();
			// An ApiUnknownException shows its message in a dialog and then also the link_fall
			// toast, since it is not an ApiErrorException.
			if (error instanceof ApiUnknownException) { // 未知异常
				DialogUtils.showErrorDialog(ChongZhiActivity.this, error.getMessage());
			}
			if (error instanceof ApiErrorException) { // 判断网络状态
				CommonUtils.showShortToast(ChongZhiActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(ChongZhiActivity.this, getString(R.string.link_fall));
			}
		}

		public void onCancel() {
			CommonUtils.dismissLoadingDialog();
		}
	};
	
	/**
	 * Number of balance re-polls already made, capped at one by the tag 120 branch.
	 */
	int getFundTimes=0;
	/**
	 * Shows the wait dialog and asks the server for the user's balance under tag 120; the reply
	 * closes the dialog or schedules the single retry.
	 */
	final void checkAlipyIsPaySuccess(){
		CommonUtils.showLoadingDialog(ChongZhiActivity.this, getResources().getString(R.string.wait));
		RequestParams params = ApiClient.createParams("getUserJifen");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("utype", "1");
		ApiClient.sendRequest("https://api.example/app/index.php",120, params,
				httpListener);
	}
	/**
	 * Message 1 triggers a balance poll; the tag 120 branch posts it with a one-second delay.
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
	 * The order number from payResult is sent as order_no with type "3", and the reply comes back
	 * under tag 236.
	 */
	private void checkYiPiaoLiangIsPaySuccess(String order_no){
		CommonUtils.showLoadingDialog(ChongZhiActivity.this, getResources().getString(R.string.wait));
		RequestParams params = ApiClient.createParams("checkYiPiaoLiangPayStatus");
		params.put("type", "3");
		params.put("order_no", order_no);
		ApiClient.sendRequest("https://api.example/app/index.php",236, params,
				httpListener);
	}
}
