/*
 * Edits a nickname using the same layout as the name editor, changing the hint and title text in
 * code. The "nickname" intent extra fills the field with the cursor at its end. Save rejects
 * trimmed empty input and otherwise returns it under "strNickname" with result code 41. Cancel
 * calls finishActivity without a result.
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

/***
 * 编辑用户昵称界面
 */
public class EditNicknameActivity extends BaseActivity implements OnClickListener {

	public static String TAG = "EditIdCardActivity";

	private EditText et_name;
	private TextView tv_info_cancal;// 取消
	private TextView tv_info_save;// 保存
	private TextView tv_info_title;// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_my_edit_name);
		initView();
		initListener();
		initData();
	}

	/** 初始化数据 */
	private void initData() {
		String strNickname = getIntent().getStringExtra("nickname");
		et_name.setText(strNickname);
		// A missing "nickname" extra leaves strNickname null, and this call then throws.
		et_name.setSelection(strNickname.length());
	}

	/** 初始化监听事件 */
	private void initListener() {
		tv_info_cancal.setOnClickListener(this);
		tv_info_save.setOnClickListener(this);
	}

	/** 初始化控件 */
	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		// The shared name layout is relabelled here, so its default hint and title do not appear.
		et_name.setHint("请输入您的昵称");
		tv_info_cancal = (TextView) findViewById(R.id.tv_info_cancal);
		tv_info_save = (TextView) findViewById(R.id.tv_info_save);
		tv_info_title = (TextView) findViewById(R.id.tv_info_title);
		tv_info_title.setText("昵称");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_info_save:
			String strNickname = et_name.getText().toString().trim();
			// Only emptiness is checked; any other text is accepted.
			if (strNickname.equals("")) {
				CommonUtils.showShortToast(this, "输入不能为空！");
			} else{
				Intent intent = new Intent();
				intent.putExtra("strNickname", strNickname);
				// 41 marks the result as a nickname for the caller.
				setResult(41, intent);
				finishActivity();
			}

			break;
		case R.id.tv_info_cancal:
			// No result is set on cancel.
			finishActivity();
			break;
		}
	}

}
