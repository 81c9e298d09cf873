/*
 * Resets the signing password through three server round trips, all answered through this activity
 * as ApiCallback and told apart by request codes 10, 11 and 240. The code button checks the phone
 * and sends an SMS code while a 60-second countdown locks the button. Submit checks the phone, the
 * code and both password fields, then verifies the code, and only a checked verify result sends
 * the new password. The check methods fill phone, code and pwd, and the request methods read them
 * later, so a check must run before each request.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

/**
 * 设置/重置签署密码：短信验证码发到手机(10)，校验(11)通过后提交新签署密码(ResetSignPwd，240)。
 */
public class SignPasswordActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

	private ImageView back;
	EditText et_phones, et_code, et_pwd, et_enter_pwd;
	TextView tv_code;
	private TextView tv_submit;
	/**
	 * Countdown shown on the code button; kept as a field so a failed send or onDestroy can cancel
	 * it.
	 */
	private CountDownTimer myCountDownTime;
	/**
	 * Set by checkPhone and checkInput when a button is tapped; the requests, including
	 * resetSignPwd after verification, read these fields and not the EditTexts.
	 */
	String phone, code, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_password);
		back = (ImageView) findViewById(R.id.iv_back);
		et_phones = (EditText) findViewById(R.id.et_phones);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_enter_pwd = (EditText) findViewById(R.id.et_enter_pwd);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		back.setOnClickListener(this);
		tv_code.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		// Prefills the logged-in user's phone; the user can still edit it, and checkPhone reads
		// the field again at tap time.
		String userPhone = MyApplication.getInstance().getUser().getPhone();
		if (!StringUtils.isEmpty(userPhone))
			et_phones.setText(userPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_code:
			if (checkPhone())
				sendCode();
			break;
		case R.id.tv_submit:
			// Short-circuit: checkInput runs only when the phone is valid, so at most one toast is
			// shown per tap.
			if (checkPhone() && checkInput())
				codeVerify();
			break;
		default:
			break;
		}
	}

	final boolean checkPhone() {
		// The trimmed value is both tested and stored, so a number padded with spaces passes and
		// is sent without the spaces.
		phone = et_phones.getText().toString().trim();
		if (StringUtils.isMobile(phone))
			return true;
		CommonUtils.showShortToast(this, "请输入正确的手机号");
		return false;
	}

	final boolean checkInput() {
		code = et_code.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		String enter = et_enter_pwd.getText().toString().trim();
		// Checks run in order and only the first failure is reported; e.g. an empty code with a
		// 3-character password shows only the code message.
		if (code.equals("")) {
			CommonUtils.showShortToast(this, getString(R.string.input_verification_code));
		} else if (pwd.length() < 6) {
			CommonUtils.showShortToast(this, "签署密码请输入至少6位");
		} else if (!pwd.equals(enter)) {
			CommonUtils.showShortToast(this, "两次输入的密码不一致");
		} else {
			return true;
		}
		return false;
	}

	private void sendCode() {
		// The button is disabled before the request goes out, so repeated taps cannot send another
		// code until onFinish or stopCountDown enables it again.
		tv_code.setEnabled(false);
		myCountDownTime = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left followed by the unit string; at 59,400 ms left it shows 59.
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
		ApiClient.sendRequest("https://api.example/index.php", 10, params, this);
	}

	/**
	 * Cancels the countdown and restores the button at once; a null timer means no code was ever
	 * requested, so there is nothing to restore.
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
		ApiClient.sendRequest("https://api.example/index.php", 11, params, this);
	}

	private void resetSignPwd() {
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("ResetSignPwd");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("mobile", phone);
		params.put("sign_password", pwd);
		// The same pwd fills both fields because checkInput has already required the confirmation
		// to match.
		params.put("check_password", pwd);
		ApiClient.sendRequest("https://api.example/index.php", 240, params, this);
	}

	@Override
	public void onComplete(String response, int requestCode) {
		CommonUtils.dismissLoadingDialog();
		// isChecked on the parsed result is the success flag and getText the server message; every
		// branch below reads them.
		SelectItem back = JsonParser.parseResult(response);
		switch (requestCode) {
		case 10:
			if (back.isChecked()) {
				CommonUtils.showShortToast(this, getString(R.string.code_ok));
			} else {
				// A failed send frees the button right away instead of making the user wait out
				// the 60 seconds.
				stopCountDown();
				CommonUtils.showShortToast(this, getString(R.string.sendcode_error));
			}
			break;
		case 11:
			// A successful verification chains straight into resetSignPwd, which opens a new
			// loading dialog after the one dismissed above.
			if (back.isChecked())
				resetSignPwd();
			else
				CommonUtils.showShortToast(this, getString(R.string.verification_error));
			break;
		case 240:
			if (back.isChecked()) {
				CommonUtils.showShortToast(this, "签署密码设置成功");
				finishActivity();
			} else {
				// Shows the server's message when there is one, otherwise a generic failure text.
				CommonUtils.showShortToast(this, StringUtils.isEmpty(back.getText()) ? "签署密码设置失败" : back.getText());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(Exception e, int requestCode) {
		CommonUtils.dismissLoadingDialog();
		// Only the code request runs alongside the countdown, so only its failure restores the
		// button.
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
		// Stops ticks that would otherwise keep writing to tv_code after the activity is
		// destroyed.
		if (myCountDownTime != null)
			myCountDownTime.cancel();
	}
}
