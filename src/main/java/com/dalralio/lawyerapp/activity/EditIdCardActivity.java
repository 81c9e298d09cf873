/*
 * Edits an ID card number. The current value comes in the "idnum" intent extra. Saving trims the
 * input and requires exactly 18 characters before running the isIdCard check. A valid number is
 * returned under "strIdnum" with result code 14, and cancel calls finishActivity without a result.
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
 * 编辑身份证界面
 */
public class EditIdCardActivity extends BaseActivity implements OnClickListener {

	public static String TAG = "EditIdCardActivity";

	private EditText et_idcard;
	private TextView tv_info_cancal;// 取消
	private TextView tv_info_save;// 保存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_my_edit_idcard);
		initView();
		initListener();
		initData();
	}

	/** 初始化数据 */
	private void initData() {
		String strIdcard = getIntent().getStringExtra("idnum");
		et_idcard.setText(strIdcard);
		// Places the cursor at the end of the existing number; a missing "idnum" extra makes
		// strIdcard null and this call throws.
		et_idcard.setSelection(strIdcard.length());
	}

	/** 初始化监听事件 */
	private void initListener() {
		tv_info_cancal.setOnClickListener(this);
		tv_info_save.setOnClickListener(this);
	}

	/** 初始化控件 */
	private void initView() {
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		tv_info_cancal = (TextView) findViewById(R.id.tv_info_cancal);
		tv_info_save = (TextView) findViewById(R.id.tv_info_save);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_info_save:
			String strIdnum = et_idcard.getText().toString().trim();
			// A length other than 18 is rejected here before isIdCard runs; for example, a
			// 15-character number gets the "18 digits" toast.
			if (strIdnum.equals("") || strIdnum.length() != 18) {
				CommonUtils.showShortToast(this, "请输入18位的身份证号码！");
			} else if (StringUtils.isIdCard(strIdnum)) {
				Intent intent = new Intent();
				intent.putExtra("strIdnum", strIdnum);
				// 14 identifies an ID card result to the caller.
				setResult(14, intent);
				finishActivity();
			} else {
				CommonUtils.showShortToast(this, "输入身份证信息错误！！");
			}

			break;
		case R.id.tv_info_cancal:
			// No result is set on cancel.
			finishActivity();
			break;
		}
	}

}
