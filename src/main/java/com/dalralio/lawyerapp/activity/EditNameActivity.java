package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.lawyerapp.R;

/**
 * Edits a name. The "name" intent extra fills the field, and one shared click listener handles
 * both buttons by comparing view ids. Save trims the input, rejects an empty value with a toast,
 * and otherwise returns it under "strName" with result code 13. Cancel calls finishActivity
 * without a result.
 */
public class EditNameActivity extends BaseActivity {

	public static String TAG = "EditNameActivity";

	EditText name;
	TextView tv_info_cancal;
	TextView tv_info_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_my_edit_name);
		initView();
		initData();
	}

	private void initData() {
		String strName = getIntent().getStringExtra("name");
		name.setText(strName);
		// A missing "name" extra makes strName null, and this call then throws.
		name.setSelection(strName.length());
	}

	private OnClickListener viewOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (tv_info_save.getId() == v.getId()) {
				String strName = name.getText().toString().trim();
				// Spaces alone count as empty because of the trim above.
				if (strName.equals("")) {
					Toast.makeText(getApplicationContext(), "输入不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("strName", strName);
					// 13 tells the caller the result is a name.
					setResult(13, intent);
					finishActivity();
				}

			}
			// A separate if, not else-if; the two buttons have different ids, so at most one
			// branch runs per click.
			if (tv_info_cancal.getId() == v.getId()) {
				finishActivity();

			}

		}
	};

	private void initView() {
		name = (EditText) findViewById(R.id.et_name);
		tv_info_cancal = (TextView) findViewById(R.id.tv_info_cancal);
		tv_info_cancal.setOnClickListener(viewOnClick);
		tv_info_save = (TextView) findViewById(R.id.tv_info_save);
		tv_info_save.setOnClickListener(viewOnClick);
	}
}
