/*
 * First lawyer registration step: collects name, sex, ID number, practice number, firm and the
 * firm's province/city into a map handed over by the previous step. Next runs the local checks in
 * checkInput, then sends the practice number and name as request 72. On a passing reply, seven
 * keys are added to infoMap and the next step starts. The address arrives through the
 * AddressListener callback and is accepted only for this screen's popup type. Next is unhooked
 * while request 72 is pending and hooked again in both callback paths.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.Gravity;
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
import com.dalralio.lawyerapp.widget.address.AddressListener;
import com.dalralio.lawyerapp.widget.address.AddressPopup;

import java.util.HashMap;

/**
 * 律师注册流程1：姓名、性别、身份证号、执业证号、执业机构及其所在省市。
 * 执业证号先经 getCheckCode(律师资格证验证，72)核对，通过后把这些放进 infoMap 交给流程2。
 */
public class LawyerRegisterActivity extends BaseActivity implements View.OnClickListener, AddressListener {

	private ImageView back;
	EditText et_name, et_identity, et_zhiyen, et_jigou;
	TextView tv_man, tv_woman, tv_address;
	private TextView next;
	/**
	 * Arrives through the launching intent, already holding phone and pwd from the previous step,
	 * and is extended here.
	 */
	HashMap infoMap;
	String sex = "男";
	/**
	 * Both stay empty until the address popup reports a choice; checkInput rejects an empty
	 * province.
	 */
	String province = "", city = "";
	/**
	 * Given to the popup and checked in setAddress, so only answers to this popup are used.
	 */
	private final String typeAddress = "type1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawyer_register);
		infoMap = (HashMap) getIntent().getSerializableExtra("infoMap");
		// Without the map there is nothing to extend, so the screen closes; the return skips the
		// view setup.
		if (infoMap == null) {
			CommonUtils.showShortToast(this, "信息错误");
			finish();
			return;
		}
		back = (ImageView) findViewById(R.id.iv_back);
		et_name = (EditText) findViewById(R.id.et_name);
		et_identity = (EditText) findViewById(R.id.et_identity);
		et_zhiyen = (EditText) findViewById(R.id.et_zhiyen);
		et_jigou = (EditText) findViewById(R.id.et_jigou);
		tv_man = (TextView) findViewById(R.id.tv_man);
		tv_woman = (TextView) findViewById(R.id.tv_woman);
		tv_address = (TextView) findViewById(R.id.tv_address);
		next = (TextView) findViewById(R.id.next);
		back.setOnClickListener(this);
		tv_man.setOnClickListener(this);
		tv_woman.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		next.setOnClickListener(this);
		setSex("男");
	}

	/**
	 * The chosen label gets the main colour and the other gets black; any value other than the two
	 * shown leaves both black.
	 */
	final void setSex(String s) {
		sex = s;
		tv_man.setTextColor(getResources().getColor(s.equals("男") ? R.color.app_maincolor : R.color.law_black));
		tv_woman.setTextColor(getResources().getColor(s.equals("女") ? R.color.app_maincolor : R.color.law_black));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_man:
			setSex("男");
			break;
		case R.id.tv_woman:
			setSex("女");
			break;
		case R.id.tv_address:
			// Hides the keyboard first so it does not cover the popup.
			CommonUtils.hideKeyboard(this, et_name);
			AddressPopup popup = new AddressPopup(this, typeAddress);
			popup.showPopup();
			popup.showAtLocation(back, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.next:
			if (checkInput())
				checkPractNo();
			break;
		default:
			break;
		}
	}

	/** 地址弹窗选中后回调，address 形如"省-市" */
	@Override
	public void setAddress(String address, String type) {
		if (!typeAddress.equals(type) || StringUtils.isEmpty(address))
			return;
		// E.g. "A-B" gives province "A" and city "B"; "A" alone gives city "".
		String[] parts = address.split("-");
		province = parts[0];
		city = parts.length > 1 ? parts[1] : "";
		tv_address.setText(address);
	}

	/**
	 * Fields are checked in screen order; only the first failure is toasted, and true means every
	 * check passed.
	 */
	final boolean checkInput() {
		if (StringUtils.isEmpty(text(et_name))) {
			CommonUtils.showShortToast(this, "请输入真实姓名");
		} else if (!StringUtils.isValidIdCard(text(et_identity))) {
			CommonUtils.showShortToast(this, "请输入正确的身份证号");
		} else if (StringUtils.isEmpty(text(et_zhiyen))) {
			CommonUtils.showShortToast(this, "请输入执业证号");
		} else if (StringUtils.isEmpty(text(et_jigou))) {
			CommonUtils.showShortToast(this, "请输入执业机构");
		} else if (StringUtils.isEmpty(province)) {
			CommonUtils.showShortToast(this, "请选择执业机构所在地");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Trimming makes whitespace-only input count as empty.
	 */
	private static String text(EditText et) {
		return et.getText().toString().trim();
	}

	private void checkPractNo() {
		// Unhooking Next stops repeated taps from sending duplicate checks while one is pending.
		next.setOnClickListener(null);
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("getCheckCode");
		params.put("pract_no", text(et_zhiyen));
		params.put("realname", text(et_name));
		ApiClient.sendRequest("https://lawservice.example/api/chinalawyer/index.php", 72, params, httpListener);
	}

	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int requestCode) {
			// Request 72 is the only request sent from this screen.
			if (requestCode != 72)
				return;
			CommonUtils.dismissLoadingDialog();
			next.setOnClickListener(LawyerRegisterActivity.this);
			// isChecked() carries pass/fail and getText() carries the server's message.
			SelectItem back = JsonParser.parseResult(result);
			if (!back.isChecked()) {
				CommonUtils.showShortToast(LawyerRegisterActivity.this,
						StringUtils.isEmpty(back.getText()) ? "执业证号验证未通过" : back.getText());
				return;
			}
			// Only a passing check writes these keys; the same map object goes on to step 2.
			infoMap.put("real_name", text(et_name));
			infoMap.put("sex", sex);
			infoMap.put("identity", text(et_identity));
			infoMap.put("zhiyen", text(et_zhiyen));
			infoMap.put("jigou", text(et_jigou));
			infoMap.put("pract_bodies_province", province);
			infoMap.put("pract_bodies_city", city);
			ActivityLauncher.startLawyerRegister2(LawyerRegisterActivity.this, infoMap);
		}

		@Override
		public void onError(Exception e, int requestCode) {
			// Failure also restores Next so the user can try again.
			CommonUtils.dismissLoadingDialog();
			next.setOnClickListener(LawyerRegisterActivity.this);
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerRegisterActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerRegisterActivity.this, getString(R.string.link_fall));
			}
		}
	};
}
