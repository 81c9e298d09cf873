/*
 * Lets the user edit one piece of text passed in the starting Intent under "txt", with the heading
 * taken from "title". Save returns the trimmed text and the same title with result code 100 and
 * then calls finishActivity; cancel only calls finishActivity.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.lawyerapp.R;

public class EditTxtActivity extends BaseActivity {

	EditText et_txt;
	TextView iv_info_cancal, iv_info_save;
	private TextView iv_info_title;
	/**
	 * Kept after initData so the save handler can send it back together with the edited text.
	 */
	String title = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_txt);
		this.initView();
		this.initData();
	}
	private void initData() {
		title = this.getIntent().getStringExtra("title");
		String txt = this.getIntent().getStringExtra("txt");
		this.iv_info_title.setText(title);
		this.et_txt.setText(txt);
		// Puts the cursor after the last character; txt has to be non-null here, since length() is
		// called on it.
		this.et_txt.setSelection(txt.length());
	}

	private void initView() {
		this.et_txt = (EditText) findViewById(R.id.et_txt);
		this.iv_info_title = (TextView) findViewById(R.id.iv_info_title);
		this.iv_info_cancal=(TextView) findViewById(R.id.iv_info_cancal);
		this.iv_info_cancal.setOnClickListener(viewOnClick);
		this.iv_info_save = (TextView)findViewById(R.id.iv_info_save);
		this.iv_info_save.setOnClickListener(viewOnClick);
	}

	private OnClickListener viewOnClick= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (iv_info_save.getId()==v.getId()) {
				String string = et_txt.getText().toString().trim();
				// Text that is empty or only whitespace is turned away with a toast, and the
				// screen stays open.
				if (string.equals("")) {
					Toast.makeText(getApplicationContext(), "输入不能为空！", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent=new Intent();
					intent.putExtra("txt", string);
					intent.putExtra("title", title);
					setResult(100, intent);
					finishActivity();
				}
			}
			if (iv_info_cancal.getId()==v.getId()) {
				finishActivity();
			}
		}
	};
}
