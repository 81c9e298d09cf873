/*
 * Resets a password using a phone number, an SMS code and a new password typed twice. The code
 * button checks the phone, starts a 60-second countdown and sends "sendcode" (what 10). The reset
 * button checks phone and passwords and sends "codeverify" (what 11). Only a success there
 * triggers the real reset: "resetPaw" (what 13) when the Intent extra type is "1",
 * "lawyerResetPaw" (what 238) otherwise. The activity is its own ApiCallback, and the string
 * fields cache the latest input read by the check methods.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

public class FindPwdActivity extends BaseActivity implements OnClickListener, ApiCallback{
	private ImageView back;
	private EditText et_phones,et_pwd,et_enter_pwd,et_code;
	private TextView tv_find_pwd;
	private String phone,pwd,enter_pwd,code;
	private CountDownTimer myCountDownTime;
	/**
	 * Read from the starting Intent and used to pick the reset endpoint after verification; it
	 * must be non-null when the what 11 response arrives, since equals is called on it.
	 */
	private String type;
	 TextView tv_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd);
		
		this.initView();
	}

	@Override
	protected void onDestroy() {
		// Stops a running countdown so its onTick and onFinish no longer update tv_code after the
		// activity is destroyed.
		if (myCountDownTime!=null) {
			myCountDownTime.cancel();
		}
		super.onDestroy();
	}
	
	private void initView() {
		type=this.getIntent().getStringExtra("type");
		this.back = (ImageView) findViewById(R.id.iv_back);
		this.et_phones = (EditText) findViewById(R.id.et_phones);
		this.et_pwd = (EditText) findViewById(R.id.et_pwd);
		this.et_enter_pwd = (EditText) findViewById(R.id.et_enter_pwd);
		this.et_code = (EditText) findViewById(R.id.et_code);
		this.tv_code = (TextView) findViewById(R.id.tv_code);
		this.tv_find_pwd = (TextView) findViewById(R.id.tv_find_pwd);
		this.back.setOnClickListener(this);
		this.tv_code.setOnClickListener(this);
		this.tv_find_pwd.setOnClickListener(this);
	}
	
	//重置密码
	private void userResetPaw() {
		// The fields are read again here because this runs later, after the verification response,
		// and sends what they hold at that moment.
		phone = et_phones.getText().toString().trim();
		pwd=et_pwd.getText().toString().trim();
		enter_pwd=et_enter_pwd.getText().toString().trim();
		
		CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
		
		RequestParams params = ApiClient.createParams("resetPaw");
		params.put("type", "1");
		params.put("mobile", phone);
		params.put("password", pwd);
		params.put("check_password", enter_pwd);
		ApiClient.sendRequest("https://api.example/index.php", 13, params, this);
	}
	
	private void lawyerResetPaw() {
		phone = et_phones.getText().toString().trim();
		pwd=et_pwd.getText().toString().trim();
		enter_pwd=et_enter_pwd.getText().toString().trim();
		
		CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
		
		RequestParams params = ApiClient.createParams("lawyerResetPaw");
		params.put("mobile", phone);
		params.put("password", pwd);
		params.put("check_password", enter_pwd);
		ApiClient.sendRequest("https://api.example/index.php", 238, params, this);
		
	}
	/**
	 * An empty code only shows a toast and sends nothing; the code passed in is the one cached by
	 * checkInputPwd.
	 */
	private void CodeVerify(String mVerificationCode,String contact){
		//验证码
		if (StringUtils.isEmpty(mVerificationCode)) {
			CommonUtils.showShortToast(this, getString(R.string.input_verification_code));
		}else{
			CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
			RequestParams params = ApiClient.createParams("codeverify");
			params.put("contact", contact);
			params.put("code", mVerificationCode);
			ApiClient.sendRequest("https://api.example/index.php", 11, params, this);
		}
	}
	private void SendCode(String contact){

		// The countdown starts before the request, so the button is disabled at once; GetData and
		// onError re-enable it if sending fails.
		setCountDownTimer();
		
		CommonUtils.showLoadingDialog(this, getResources().getString(R.string.wait));
		RequestParams params=ApiClient.createParams("sendcode");
			params.put("contact", contact);
			params.put("type", 0);	
			ApiClient.sendRequest("https://api.example/index.php", 10, params, this);
	}
	
	//设置验证码发送的倒计时
	private void setCountDownTimer() {
		tv_code.setEnabled(false);
		myCountDownTime=new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Example: with 45300 ms left, mtime is 45 and the label shows 45 followed by the
				// seconds text; %61 leaves any value up to 60 unchanged. Once under 1000 ms
				// nothing is written, and onFinish sets the final text.
				long mtime=millisUntilFinished/1000;
				if (mtime>0) {
					tv_code.setText((mtime%61)+getString(R.string.milliseond));
				}
			}
			
			@Override
			public void onFinish() {
				tv_code.setEnabled(true);
				tv_code.setText(getString(R.string.send_again));
			}
		};
		myCountDownTime.start();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_code:
			// checkPhone stores the trimmed number in phone, which SendCode then uses.
			if (checkPhone()) {
				SendCode(phone);
			}
			break;
		case R.id.tv_find_pwd:
			// Because of &&, the password checks and their toasts run only for a valid phone;
			// checkInputPwd also fills code for CodeVerify.
			if (checkPhone() && checkInputPwd()) {
				CodeVerify(code, phone);
			}
			break;

		default:
			break;
		}
	}
	
	
		public boolean checkInputPwd() {
			boolean pwd_true=false;
			pwd = et_pwd.getText().toString().trim();
			enter_pwd = et_enter_pwd.getText().toString().trim();
			code = et_code.getText().toString().trim();
			
			// Example: "12345" with "123456" fails the length rule, while "123456" with "123457"
			// passes it and fails the match.
			if (pwd.equals("") | enter_pwd.equals("")) {
				CommonUtils.showShortToast(getApplicationContext(), "输入密码不能为空！");
			} else if (pwd.length() < 6 | enter_pwd.length() < 6) {
				CommonUtils.showShortToast(getApplicationContext(), "请密码请输入至少6位！");
			} else if (!(pwd.equals(enter_pwd))) {
				CommonUtils.showShortToast(getApplicationContext(), "两次输入密码不相同");
			}else{
				pwd_true=true;
			}
			
			return pwd_true;
		}
		
		public boolean checkPhone() {
			boolean isOK = false;
			phone = et_phones.getText().toString().trim();
			if (!phone.equals("")) {
				if (StringUtils.isPhoneNumber(phone)) {
					isOK = true;
				} else {
					CommonUtils.showShortToast(getApplicationContext(), "请输入正确的手机账号！");
				}
			} else {
				CommonUtils.showShortToast(getApplicationContext(), "输入手机账号不能为空！");

			}
			return isOK;
		}


	public void onCancel() {
		
	}


	@Override
	public void onComplete(String response, int requestCode) {
		switch (requestCode) {
		case 10:
			CommonUtils.dismissLoadingDialog();
			GetData(response);
			break;
		case 11:
			CommonUtils.dismissLoadingDialog();
			// Success is detected as a substring, in upper or lower case, anywhere in the raw
			// response; the JSON is not parsed.
			if (response.contains("SUCCESS")||response.contains("success")) {
				if (type.equals("1")) {
					userResetPaw();
				}else {
					lawyerResetPaw();
				}
				
			}else {
				CommonUtils.showShortToast(this, getString(R.string.verification_error));
			}
			break;
		case 13:
			CommonUtils.logDebug("===========", response);
			CommonUtils.dismissLoadingDialog();
			if (response.contains("SUCCESS")||response.contains("success")) {
				CommonUtils.showShortToast(this, getString(R.string.resetpaw_success));
				finish();
			}else {
				CommonUtils.showShortToast(this,  getString(R.string.resetpaw_fail));
			}
			break;
		case 238:
			CommonUtils.logDebug("===========", response);
			CommonUtils.dismissLoadingDialog();
			if (response.contains("SUCCESS")||response.contains("success")) {
				CommonUtils.showShortToast(this, getString(R.string.resetpaw_success));
				finish();
			}else {
				CommonUtils.showShortToast(this,  getString(R.string.resetpaw_fail));
			}
			break;
		}
		
	}

	private void GetData(String response) {
		String result=response;
		// On a failed send, the countdown is stopped and the button goes straight back to "send
		// again" instead of waiting out the 60 seconds.
		if (JsonParser.parseResult(result).isChecked()) {
			CommonUtils.showShortToast(this, getString(R.string.code_ok));
		}else{
			if (myCountDownTime!=null) {
				myCountDownTime.cancel();
				tv_code.setEnabled(true);
				tv_code.setText(getString(R.string.send_again));
				tv_code.setOnClickListener(this);
			}
			CommonUtils.showShortToast(this, getString(R.string.sendcode_error));
		}
		
	}
	
	
	@Override
	public void onError(Exception e, int requestCode) {
		CommonUtils.dismissLoadingDialog();
		// Only a failed send-code request resets the countdown button; failures of verification or
		// reset leave it as it is.
		if (requestCode==10&&myCountDownTime!=null) {
			myCountDownTime.cancel();
			tv_code.setEnabled(true);
			tv_code.setText(getString(R.string.send_again));
			tv_code.setOnClickListener(this);
		}
		if (e instanceof ApiErrorException) {
			CommonUtils.showShortToast(this, getString(R.string.not_network));
		}else {
			CommonUtils.showShortToast(this, getString(R.string.link_fall));
		}
		
	}
}
