/*
 * Entry to lawyer sign-up: phone number, SMS code and password, plus a terms checkbox. The code
 * button validates the phone, starts a 60-second countdown and sends request 10; Next needs the
 * checkbox, a valid phone and matching passwords, then verifies the code with request 11. The
 * activity is the callback for both requests and branches on the code. A passing verification
 * builds a new map with phone and pwd and starts the next registration step. The phone, pwd and
 * code fields are filled by the check methods at click time and read later by the request methods
 * and the callback.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.util.HashMap;

/**
 * 律师身份认证入口(登录页律师端"注册")：手机号、短信验证码(10发送/11校验)、登录密码，
 * 同意注册协议后把 phone、pwd 放进 infoMap 交给律师注册第一步。
 */
public class LawyerRegisterAlterActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private ImageView back;
	EditText et_phones, et_code, et_pwd, et_enter_pwd;
	TextView tv_code, tv_xieyi;
	private TextView xieyi, next;
	/**
	 * Starts checked; each tap on tv_xieyi flips it.
	 */
	boolean xieyi_flag = true;
	/**
	 * Kept so stopCountDown and onDestroy can cancel it.
	 */
	private CountDownTimer myCountDownTime;
	String phone, pwd, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_register_alter);
		back = (ImageView) findViewById(R.id.iv_back);
		et_phones = (EditText) findViewById(R.id.et_phones);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_enter_pwd = (EditText) findViewById(R.id.et_enter_pwd);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		xieyi = (TextView) findViewById(R.id.xieyi);
		next = (TextView) findViewById(R.id.next);
		back.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		xieyi.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_code:
			// A code is only requested for a phone that passes checkPhone, which also stores it in
			// the field.
			if (checkPhone())
				sendCode();
			break;
		case R.id.tv_xieyi:
			xieyi_flag = !xieyi_flag;
			// Swaps the left icon between the checked and unchecked drawables.
			tv_xieyi.setCompoundDrawablesWithIntrinsicBounds(
					xieyi_flag ? R.drawable.lushi_ixon_gou : R.drawable.lushi_ixon_wu, 0, 0, 0);
			break;
		case R.id.xieyi:
			ActivityLauncher.startUseHelpDetail(this, "律师APP注册协议", "5");
			break;
		case R.id.next:
			if (!xieyi_flag) {
				CommonUtils.showShortToast(this, "请同意上面《律师APP注册协议》");
			} else if (checkPhone() && checkInput()) {
				codeVerify();
			}
			break;
		default:
			break;
		}
	}

	final boolean checkPhone() {
		// Stored in the field for later use by sendCode, codeVerify and the callback.
		phone = et_phones.getText().toString().trim();
		if (phone.equals("")) {
			CommonUtils.showShortToast(this, "输入手机账号不能为空");
			return false;
		} else if (!StringUtils.isMobile(phone)) {
			CommonUtils.showShortToast(this, "请输入正确的手机账号");
			return false;
		}
		return true;
	}

	final boolean checkInput() {
		pwd = et_pwd.getText().toString().trim();
		code = et_code.getText().toString().trim();
		// Length is counted after trimming, e.g. "12345 " becomes 5 characters and is rejected.
		if (pwd.length() < 6) {
			CommonUtils.showShortToast(this, "密码请输入至少6位");
		} else if (!pwd.equals(et_enter_pwd.getText().toString().trim())) {
			CommonUtils.showShortToast(this, "两次输入的密码不一致");
		} else if (code.equals("")) {
			CommonUtils.showShortToast(this, getString(R.string.input_verification_code));
		} else {
			return true;
		}
		return false;
	}

	private void sendCode() {
		// The button stays disabled until onFinish or stopCountDown enables it again.
		tv_code.setEnabled(false);
		myCountDownTime = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left, e.g. 59400 ms shows 59 followed by the resource
				// suffix.
				tv_code.setText(millisUntilFinished / 1000 + getString(R.string.milliseond));
			}

			@Override
			public void onFinish() {
				tv_code.setEnabled(true);
				tv_code.setText(getString(R.string.send_again));
			}
		};
		myCountDownTime.start();
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("sendcode");
		params.put("contact", phone);
		params.put("type", 0);
		ApiClient.sendRequest("https://api.example/service/index.php", 10, params, this);
	}

	/**
	 * Restores the button when sending fails; skipped if no countdown was ever started.
	 */
	private void stopCountDown() {
		if (myCountDownTime != null) {
			myCountDownTime.cancel();
			tv_code.setEnabled(true);
			tv_code.setText(getString(R.string.send_again));
		}
	}

	private void codeVerify() {
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("codeverify");
		params.put("contact", phone);
		params.put("code", code);
		ApiClient.sendRequest("https://api.example/service/index.php", 11, params, this);
	}

	@Override
	public void onComplete(String response, int requestCode) {
		CommonUtils.dismissLoadingDialog();
		// Parsed once for both request codes.
		SelectItem back = JsonParser.parseResult(response);
		if (requestCode == 10) {
			if (back.isChecked()) {
				CommonUtils.showShortToast(this, getString(R.string.code_ok));
			} else {
				// A failed send ends the countdown so the user can retry at once.
				stopCountDown();
				CommonUtils.showShortToast(this, getString(R.string.sendcode_error));
			}
		} else if (requestCode == 11) {
			if (back.isChecked()) {
				// A fresh map holding only phone and pwd; the next step closes itself if this map
				// is missing.
				HashMap infoMap = new HashMap();
				infoMap.put("phone", phone);
				infoMap.put("pwd", pwd);
				ActivityLauncher.startLawyerRegister(this, infoMap);
			} else {
				CommonUtils.showShortToast(this, getString(R.string.verification_error));
			}
		}
	}

	@Override
	public void onError(Exception e, int requestCode) {
		CommonUtils.dismissLoadingDialog();
		// Only the send request has a countdown to stop.
		if (requestCode == 10)
			stopCountDown();
		if (e instanceof ApiErrorException) {
			CommonUtils.showShortToast(this, getString(R.string.not_network));
		} else {
			CommonUtils.showShortToast(this, getString(R.string.link_fall));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching views after the activity is gone.
		if (myCountDownTime != null)
			myCountDownTime.cancel();
	}
}
