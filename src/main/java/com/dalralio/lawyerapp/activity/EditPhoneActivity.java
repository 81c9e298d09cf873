/*
 * Edits a phone number. The "phone" intent extra fills the field with the cursor at its end. Save
 * trims the input, rejects an empty value or one that fails isPhoneNumber with a toast, and
 * otherwise returns it under "strPhone" with result code 18. Cancel calls finishActivity without a
 * result.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.StringUtils;

/***
 * 编辑用户电话界面
 */
public class EditPhoneActivity extends BaseActivity implements OnClickListener {

	public static String TAG = "EditIdCardActivity";

	private EditText et_phone;
	private TextView tv_info_cancal;// 取消
	private TextView tv_info_save;// 保存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_lawyer_edit_phone);
		initView();
		initListener();
		initData();
	}

	/** 初始化数据 */
	private void initData() {
		String strPhone = getIntent().getStringExtra("phone");
		et_phone.setText(strPhone);
		// A missing "phone" extra leaves strPhone null, and this call then throws.
		et_phone.setSelection(strPhone.length());
	}

	/** 初始化监听事件 */
	private void initListener() {
		tv_info_cancal.setOnClickListener(this);
		tv_info_save.setOnClickListener(this);
	}

	/** 初始化控件 */
	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_info_cancal = (TextView) findViewById(R.id.tv_info_cancal);
		tv_info_save = (TextView) findViewById(R.id.tv_info_save);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_info_save:
			String strPhone = et_phone.getText().toString().trim();
			// The empty check comes first so that case gets its own message before format
			// validation.
			if (strPhone.equals("")) {
				CommonUtils.showShortToast(this, "输入不能为空！");
			} else if (StringUtils.isPhoneNumber(strPhone)) {// 验证号码格式
				Intent intent = new Intent();
				intent.putExtra("strPhone", strPhone);
				// 18 identifies a phone result to the caller.
				setResult(18, intent);
				finishActivity();
			} else {
				CommonUtils.showShortToast(this, "输入号码格式错误！！");
			}

			break;
		case R.id.tv_info_cancal:
			// No result is set on cancel.
			finishActivity();
			break;
		}
	}

}
