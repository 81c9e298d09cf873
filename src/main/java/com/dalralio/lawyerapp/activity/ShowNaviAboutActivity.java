/*
 * Static driving-guide screen: it only shows its layout and closes when the back icon is tapped.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalralio.lawyerapp.R;

/**
 * 交通--驾车向导页（从 JiaoTongActivity 的驾车入口进入）
 */
public class ShowNaviAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_navi_about);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		// Back is the only control wired on this screen.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}
}
