/*
 * Entry screen for electronic contracts: three rows open the contract order list with status 0, 1
 * or 2, and the add row runs a two-step server check before drafting. First a "renzheng" request
 * (what 86) checks identity verification; code 0101 leads to a "getDefaultSignUrl" request (what
 * 203). Only a non-empty default signature path opens the drafting screen; otherwise the user is
 * sent to set a signature first. Both responses share one ApiCallback and are told apart by the
 * what number.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子签名界面
 */
public class ElectronicContractActivity extends BaseActivity implements OnClickListener {
	private ImageView back;
	/**
	 * Each row is bound to this activity as its click listener, and onClick dispatches on the view
	 * id.
	 */
	private LinearLayout ll_add_contract, ll_neet_to_sign, ll_neet_other_sign, ll_over_sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronic_contract);
		this.initView();
	}

	private void initView() {
		this.back = (ImageView) findViewById(R.id.iv_back);
		this.back.setOnClickListener(this);
		
		ll_add_contract = (LinearLayout) findViewById(R.id.ll_add_contract);
		ll_neet_to_sign = (LinearLayout) findViewById(R.id.ll_neet_to_sign);//对方待签
		ll_neet_other_sign = (LinearLayout) findViewById(R.id.ll_neet_other_sign);//帮我签
		ll_over_sign = (LinearLayout) findViewById(R.id.ll_over_sign);
		
		ll_add_contract.setOnClickListener(this);
		ll_neet_to_sign.setOnClickListener(this);
		ll_neet_other_sign.setOnClickListener(this);
		ll_over_sign.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.ll_add_contract://拟定电子合同
			checkData();
			break;
		case R.id.ll_neet_to_sign://对方待签
			ActivityLauncher.startContractOrder(this, 0);
			break;
		case R.id.ll_neet_other_sign://帮我签
			ActivityLauncher.startContractOrder(this, 1);//0对方待签 1帮我签 2已完成
			break;
		case R.id.ll_over_sign:
			ActivityLauncher.startContractOrder(this, 2);//0对方待签 1帮我签 2已完成
			break;
		}
	}
	
	
    /**
     * One callback serves both requests: the what value given to sendRequest (86 or 203) selects
     * the branch in onComplete, while onError treats both the same way.
     */
    private ApiCallback httpListener = new ApiCallback() {
		public void onCancel() {

		}

		@Override
		public void onComplete(String json, int what) {
			switch (what) {
			// 0099 opens the verification screen and 0101 moves on to fetching the default
			// signature. 0100 (under review) stops with a toast. Any other code, including a
			// missing one (optString gives ""), is treated as rejected and also opens the
			// verification screen.
			case 86:
				CommonUtils.dismissLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject != null) {
						String code = jsonObject.optString("code");
						String reason = jsonObject.optString("reason");
						if (code.equals("0099")) {
							CommonUtils.showLongToast(ElectronicContractActivity.this, "请先进行实名认证");
							ActivityLauncher.startIdentityRenZheng(ElectronicContractActivity.this);
						}else if (code.equals("0101")) {
							getDefaultSignUrl();
						}else if (code.equals("0100")) {
							CommonUtils.showLongToast(ElectronicContractActivity.this, "实名认证审核中，暂不能发起签名");
						}else {
							CommonUtils.showLongToast(ElectronicContractActivity.this, "实名认证审核不通过，请先完善实名认证");
							ActivityLauncher.startIdentityRenZheng(ElectronicContractActivity.this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showShortToast(ElectronicContractActivity.this, getString(R.string.link_fall));
				}
				
				break;
			case 203://获取默认的签名地址
				CommonUtils.dismissLoadingDialog();
				// Stays false unless a success result carries a non-empty data.path. A parse
				// error, a non-success result and an empty path all fall through to the
				// set-signature branch below.
				boolean flag = false;
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject != null && jsonObject.optString("result").equals("success")) {
						JSONObject obj = jsonObject.optJSONObject("data");
						if (obj != null && !StringUtils.isEmpty(obj.optString("path"))) {
							flag = true;
							//已有默认签名，跳转拟定电子合同
							ActivityLauncher.startAddContract(ElectronicContractActivity.this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!flag) {
					CommonUtils.showLongToast(ElectronicContractActivity.this, "请先设置默认签名");
					ActivityLauncher.startSign(ElectronicContractActivity.this);
				}
				break;
			}
		}

		@Override
		public void onError(Exception e, int what) {
			CommonUtils.dismissLoadingDialog();
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(ElectronicContractActivity.this, e.getMessage());
			}else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(ElectronicContractActivity.this, getString(R.string.not_network));
			}else {
				CommonUtils.showShortToast(ElectronicContractActivity.this, getString(R.string.link_fall));
			}
		}

	};

	/**
	 * Step one of drafting: shows a loading dialog that the callback dismisses, and sends the
	 * current user's token with type "1".
	 */
	private void checkData() {
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("renzheng");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "1");
		ApiClient.sendRequest("https://api.example/index.php", 86, params, httpListener);
	}
	
	
	
	//获取默认签名地址
	final void getDefaultSignUrl() {
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("getDefaultSignUrl");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "1");
		ApiClient.sendRequest("https://api.example/index.php", 203, params, httpListener);
	}
}
