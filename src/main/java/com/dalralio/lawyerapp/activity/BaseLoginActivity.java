/*
 * Base for login screens. startUserLogin or startLawyerLogin remembers the phone, password and
 * user type, optionally shows a loading dialog, and sends one login request. On success the
 * callback stores the user and the login info, broadcasts LOGIN_ACTION with loginflag true, and
 * calls loginSuccess(0). On a parse failure or a network error it calls loginFail instead. Every
 * instance also listens for that broadcast and calls finishByBroadcase when loginflag is true, so
 * open login screens, the sender included, react to a successful login.
 */
package com.dalralio.lawyerapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.PrefsHelper;
import com.dalralio.lawyerapp.utils.StringUtils;

/**
 * 登录界面的基类：手机号加密码登录用户端或律师端。
 * 成功时保存用户信息（MyApplication.saveLoginInfo，自动登录方式 "3"），发出登录广播，再调 loginSuccess(0)；
 * 失败时调 loginFail(原因)。收到别处的登录广播（loginflag 为 true）时也调 finishByBroadcase()（默认关闭本界面）。
 */
public class BaseLoginActivity extends BaseActivity {
	/**
	 * The same action string is used to send and to receive the login notification.
	 */
	static final String LOGIN_ACTION = "creditcardmanage_LoginAction";
	private static final int CODE_LOGIN = 10;

	/**
	 * Off by default; when it is off no loading dialog is shown, though loginFail still calls
	 * dismissLoadingDialog.
	 */
	private boolean isShowProgress = false;
	private String loginPhone = "";
	private String loginPassword = "";
	private String loginUserType = "";
	private BroadcastReceiver loginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only broadcasts carrying loginflag true close the screen.
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getBooleanExtra("loginflag", false)) {
					finishByBroadcase();
				}
			}
		};
		registerReceiver(loginReceiver, new IntentFilter(LOGIN_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
	}

	/** 登录请求期间是否显示加载框 */
	public void setIsShowProgress(boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
	}

	/** 用户端登录（userLogin） */
	public void startUserLogin(String phone, String password) {
		// User logins are saved with user type "0".
		startLogin("userLogin", "0", phone, password);
	}

	/** 律师端登录（LawyerLogin） */
	public void startLawyerLogin(String phone, String password) {
		// Lawyer logins are saved with user type "1".
		startLogin("LawyerLogin", "1", phone, password);
	}

	private void startLogin(String name, String userType, String phone, String password) {
		// Kept so the callback can save the same credentials after success; a second login before
		// the first one answers overwrites them.
		loginPhone = phone;
		loginPassword = password;
		loginUserType = userType;
		if (isShowProgress) {
			CommonUtils.showLoadingDialog(this, "正在登录...");
		}
		RequestParams params = ApiClient.createParams(name);
		params.put("mobile", phone);
		params.put("password", password);
		params.put("devicetype", "android");
		params.put("deviceid", MyApplication.deviceId);
		params.put("channel_id", PrefsHelper.getInstance(this).getValue("channelId"));
		// Only one request code is used, so the callback does not check it.
		ApiClient.sendRequest("https://api.example/service/index.php", CODE_LOGIN, params, loginCallback);
	}

	/** 登录成功后调用；number 为 0 表示手机号密码登录 */
	public void loginSuccess(int number) {
	}

	/** 登录失败后调用：关掉加载框并提示原因 */
	public void loginFail(String errorInfo) {
		// The dialog is dismissed whether or not it was shown, and an empty reason falls back to a
		// generic failure text.
		CommonUtils.dismissLoadingDialog();
		CommonUtils.showShortToast(this, StringUtils.isEmpty(errorInfo) ? "登录失败" : errorInfo);
	}

	private final ApiCallback loginCallback = new ApiCallback() {
		@Override
		public void onComplete(String response, int requestCode) {
			UserInfo user = new UserInfo();
			SelectItem result = JsonParser.parseUserInfo(response, user);
			// parseUserInfo fills user and reports success through isChecked, with the failure
			// reason in getText.
			if (!result.isChecked()) {
				loginFail(result.getText());
				return;
			}
			MyApplication app = MyApplication.getInstance();
			app.setUser(user);
			// Saved with login mode "3" together with the phone, password and user type remembered
			// when the request started.
			app.saveLoginInfo("3", loginPhone, loginPassword, loginUserType);
			if (isShowProgress) {
				CommonUtils.dismissLoadingDialog();
			}
			// sendBroadcast delivers asynchronously, so loginSuccess below runs before any
			// receiver calls finishByBroadcase, this screen's own receiver included.
			Intent intent = new Intent(LOGIN_ACTION);
			intent.putExtra("loginflag", true);
			sendBroadcast(intent);
			loginSuccess(0);
		}

		@Override
		public void onError(Exception error, int requestCode) {
			// ApiErrorException maps to the not_network text and any other error to link_fall,
			// both passed to loginFail.
			loginFail(getString(error instanceof ApiErrorException ? R.string.not_network : R.string.link_fall));
		}
	};
}
