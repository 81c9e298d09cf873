/*
 * Edits a free-text remark prefilled from the "beizhu" extra and returns it trimmed under the same
 * key with result code 100. The top bar supplies a back icon and a right-hand save label. Both
 * share one listener, which compares the clicked view's id against each of them.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.widget.TopBarView;

public class SetBeizuActivity extends BaseActivity {
	TopBarView top_view;
	EditText et_address;
	String address = "";
	TextView textView_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_beizu);
		address = getIntent().getStringExtra("beizhu");
		initView();
	}
	private void  initView()
	{
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle("备注");
		top_view.getIv_left().setVisibility(View.VISIBLE);
		top_view.getIv_left().setOnClickListener(viewClick);
		textView_save = top_view.getTv_right();
		textView_save.setText("保存");
		textView_save.setTextColor(Color.parseColor("#55AF3E"));
		textView_save.setVisibility(View.VISIBLE);
		textView_save.setOnClickListener(viewClick);
		et_address = (EditText)findViewById(R.id.et_address);
		et_address.setText(address);
	}
	
	private View.OnClickListener viewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Unlike the address screen, there is no empty check here, so a blank remark is
			// returned as "".
			if (v.getId() == textView_save.getId()) {
				address = et_address.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("beizhu", address);
				setResult(100, intent);
				finishActivity();
			}

			// The back icon only calls finishActivity and sets no result in this class.
			if (v.getId() == top_view.getIv_left().getId()) {
				finishActivity();
			}

		}
	};

}
