/*
 * Decides where the app opens. A user already logged in with a token goes straight to the user or
 * lawyer home. Otherwise saved credentials are tried through the login flow inherited from
 * BaseLoginActivity, and when that is not possible the login screen opens, or the introduction on
 * first launch. Login results come back through loginSuccess and loginFail; for a lawyer, a
 * broadcast receiver waits for the IM connection before home opens. pushJsonStr is passed on to
 * whichever screen is opened.
 */
package com.dalralio.lawyerapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.im.login.ImLoginHelper;
import com.dalralio.lawyerapp.im.login.YunConnector;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.PrefsHelper;
import com.dalralio.lawyerapp.utils.StringUtils;

/**
 * 启动页：用上次保存的手机号密码自动登录（autoLoginType 为 "3"），成功后进入用户端或律师端首页（律师端先登录云通讯），
 * 否则打开登录界面（首次打开先看功能介绍 IntroduceActivity）。推送内容（pushJsonStr）一路带到首页或登录界面。
 */
public class StartActivity extends BaseLoginActivity {

	private String pushJsonStr = "";

	private boolean yunReceiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		// Null when the intent carries no push data; it is passed on unchanged.
		pushJsonStr = getIntent().getStringExtra("pushJsonStr");
		UserInfo user = MyApplication.getInstance().getUser();
		if (user != null && MyApplication.getInstance().isLoggedIn() && !StringUtils.isEmpty(user.getToken())) {
			toMainAc(user.getUserType());
		} else {
			autoLogin();
		}
	}

	/**
	 * 自动登录：loginUserType "0" 为用户端，"1" 为律师端
	 */
	private void autoLogin() {
		PrefsHelper prefs = PrefsHelper.getInstance(this);
		String phone = prefs.getValue("Phone_num");
		String password = prefs.getValue("Phone_Paw");
		String userType = prefs.getValue("loginUserType");
		// Auto login needs the flag to equal "3" and both stored values to be present; any miss
		// goes to the login screen instead.
		if (!"3".equals(prefs.getValue("autoLoginType")) || StringUtils.isEmpty(phone) || StringUtils.isEmpty(password)) {
			toLogin();
			return;
		}
		// The stored credentials are Base64 encoded, so they are decoded before the login call.
		phone = CommonUtils.base64Decode(phone);
		password = CommonUtils.base64Decode(password);
		if (userType.equals("0")) {
			startUserLogin(phone, password);
		} else if (userType.equals("1")) {
			startLawyerLogin(phone, password);
		} else {
			toLogin();
		}
	}

	private void toLogin() {
		if ("true".equals(PrefsHelper.getInstance(this).getValue("notFirst"))) {
			ActivityLauncher.openLoginWithPush(this, 6, pushJsonStr);
		} else {
			// 首次打开先看功能介绍，看完（MyScrollLayout 记下 notFirst）再去登录
			ActivityLauncher.startIntroduce(this);
		}
		finish();
	}

	/**
	 * 根据类型进入首页
	 */
	final void toMainAc(String userType) {
		if (userType.equals("0")) {//用户端
			ActivityLauncher.startMainWithPush(this, pushJsonStr);
			finish();
		} else if (userType.equals("1")) {//律师端
			ActivityLauncher.startLawyerMainWithPush(this, pushJsonStr);
			finish();
		} else {
			toLogin();
		}
	}

	@Override
	public void loginSuccess(int number) {
		// The base class handles the result first; routing follows.
		super.loginSuccess(number);
		UserInfo user = MyApplication.getInstance().getUser();
		if ("1".equals(user.getUserType())) {
			// 律师端与登录界面一样先登录云通讯，连上后再进首页
			registerReceiver(yunLoginReceiver, new IntentFilter(YunConnector.ACTION_SDK_CONNECT));
			yunReceiverRegistered = true;
			ImLoginHelper.login(user.getImAccount());
		} else {
			toMainAc(user.getUserType());
		}
	}

	private final BroadcastReceiver yunLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One-shot: unregisters on the first broadcast, whatever its result.
			unregisterReceiver(this);
			yunReceiverRegistered = false;
			// 200 in the "error" extra means connected; any other value, including a missing extra
			// (default 0), clears the logged-in state and falls back to the login screen.
			if (intent.getIntExtra("error", 0) == 200) {
				toMainAc("1");
			} else {
				MyApplication.getInstance().setLoggedIn(false);
				loginFail("云通讯登录初始化失败");
			}
		}
	};

	@Override
	public void loginFail(String errorInfo) {
		super.loginFail(errorInfo);
		toLogin();
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws, hence the flag check.
		if (yunReceiverRegistered) {
			unregisterReceiver(yunLoginReceiver);
			yunReceiverRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * Empty body, so whatever the base class does on this call does not happen on this screen.
	 */
	@Override
	public void finishByBroadcase() {
	}
}
