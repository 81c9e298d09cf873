/*
 * Identity entry form that collects a name, card number and a signing password typed twice,
 * validates them, and passes them to startIdentityLoad2. A result of 100 under request code 28 is
 * relayed to the caller and this screen closes.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;

/*
身份认证：身份证输入界面
 */
public class IdentityLoad1Activity extends BaseActivity implements View.OnClickListener {
	// 定义控件
	private ImageView back;
	private TextView next;
	private EditText name, idcard, sign_pwd, sign_pwd_enter;

	// 定义变量
	String nameStr, idcardStr, sign_pwdStr, sign_pwd_enterStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_load1);

		initView();
		initListener();
	}

	/*
	 * 初始化监听事件
	 */
	private void initListener() {
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		next = (TextView) findViewById(R.id.next);
		name = (EditText) findViewById(R.id.name);
		idcard = (EditText) findViewById(R.id.idcard);
		sign_pwd = (EditText) findViewById(R.id.sign_pwd);
		sign_pwd_enter = (EditText) findViewById(R.id.sign_pwd_enter);
	}

	/**
	 * 页面返回回调函数
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 100 under request 28 closes this screen; other results leave the form as it
		// is.
		if (requestCode == 28) {
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finishActivity();
			break;
		case R.id.next:
			// 获取控件中的值
			nameStr = name.getText().toString().trim();
			idcardStr = idcard.getText().toString().trim();
			sign_pwdStr = sign_pwd.getText().toString().trim();
			sign_pwd_enterStr = sign_pwd_enter.getText().toString().trim();
			// Checks run in order and stop at the first failure, so only one problem is reported
			// per tap.
			if (nameStr.equals("")) {
				CommonUtils.showShortToast(IdentityLoad1Activity.this, "");
				return;
			} else if (idcardStr.equals("")) {
				CommonUtils.showShortToast(IdentityLoad1Activity.this, "");
				return;
			} else if (sign_pwdStr.equals("")) {
				CommonUtils.showShortToast(IdentityLoad1Activity.this, "");
				return;
			} else if (!sign_pwdStr.equals(sign_pwd_enterStr)) {
				CommonUtils.showShortToast(IdentityLoad1Activity.this, "两次输入的签署密码不一致");
				return;
			} else if (sign_pwdStr.length() < 6 || sign_pwdStr.length() > 15) {
				CommonUtils.showShortToast(IdentityLoad1Activity.this, "请输入6-15位的密码");
				return;
			}

			// 调转下一页
			ActivityLauncher.startIdentityLoad2(IdentityLoad1Activity.this, nameStr, idcardStr, sign_pwdStr);
			break;
		default:
			break;
		}
	}
}
