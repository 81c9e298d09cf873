/*
 * Starts identity-card capture and hands the recognised card data on to IdcardInfoEnterActivity.
 * Tapping the read button shows a loading dialog and launches the card camera under request code
 * 66. onActivityResult dismisses the dialog on any result, then forwards the image path, name and
 * card number when the result code is 100 and both text values are non-empty. A result of 100
 * under request 67 is relayed to the caller and the screen closes.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.StringUtils;

public class IdcardInfoReadActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView tv_read;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcard_info_read);
		initView();
		initListener();
	}

	private void initListener() {
		back.setOnClickListener(this);
		tv_read.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		tv_read = (TextView) findViewById(R.id.tv_read);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dismissed before any code is checked, so the loading dialog closes even when capture is
		// cancelled.
		CommonUtils.dismissLoadingDialog();
		if (requestCode == 66) {
			if (resultCode == 100 && data != null) {
				String filePath = data.getStringExtra("filePath");
				String identityNum = data.getStringExtra("identityNum");
				String name = data.getStringExtra("name");
				// A blank card number or name returns silently, with no toast, and the user must
				// tap read again.
				if (StringUtils.isEmpty(identityNum)||StringUtils.isEmpty(name))
					return;
				CommonUtils.logDebug("HciCloudOcrCaptureActivity",
						"身份证拍摄回来 file:" + filePath + "identityNum:"
								+ identityNum + " name:" + name);

				// Arguments go as path, name, then number, unlike the order the extras were read.
				ActivityLauncher.startIdcardInfoEnter(
						IdcardInfoReadActivity.this, filePath, name,
						identityNum);
			}
		} else if (requestCode == 67) {
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_read:
			CommonUtils.showLoadingDialog(this, "");
			 ActivityLauncher.startTakeIdentityPic(IdcardInfoReadActivity.this, 66);
			break;
		default:
			break;
		}

	}
}
