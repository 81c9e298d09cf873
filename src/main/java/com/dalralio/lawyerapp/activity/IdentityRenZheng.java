/*
 * Shows the user's identity verification status and lets the user start verification when the
 * status allows it. onCreate sends a renzheng request with type 1 as request 86; the response code
 * picks the status label, and only code 0099 or an unrecognized code attaches click handling to
 * the two start views, so codes 0101 and 0100 leave them inert. A result code of 100 from a screen
 * launched here is passed back to this screen's caller and closes it.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityRenZheng extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	/**
	 * Start views; they get no click listener until the status response allows starting.
	 */
	TextView tv_renzheng_1;
	ImageView iv_renzheng;
	TextView tv_rengzheng_state;

	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {

		}

		@Override
		public void onComplete(String response, int whichRequest) {
			if (whichRequest == 86) {
				CommonUtils.dismissLoadingDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						// optString returns an empty string for a missing code, which matches no
						// case and falls to the last branch showing reason.
						String code = jsonObject.optString("code");
						String reason = jsonObject.optString("reason");
						if (code.equals("0099")) {// 未认证
							tv_rengzheng_state.setVisibility(View.VISIBLE);
							tv_rengzheng_state.setText("未认证");
							tv_rengzheng_state.setTextColor(Color
									.parseColor("#e94f4f"));
							tv_renzheng_1.setOnClickListener(IdentityRenZheng.this);
							iv_renzheng.setOnClickListener(IdentityRenZheng.this);
						} else if (code.equals("0101")) {// 已认证
							tv_rengzheng_state.setVisibility(View.VISIBLE);
							tv_rengzheng_state.setText("已认证");
							tv_rengzheng_state.setTextColor(Color
									.parseColor("#72c640"));
						} else if (code.equals("0100")) {// 系统审核中
							tv_rengzheng_state.setVisibility(View.VISIBLE);
							tv_rengzheng_state.setText("系统审核中");
							tv_rengzheng_state.setTextColor(Color
									.parseColor("#e94f4f"));

						} else {
							// Any unrecognized code shows the server's reason text and still
							// allows starting verification.
							tv_rengzheng_state.setVisibility(View.VISIBLE);
							tv_rengzheng_state.setText(reason);
							tv_rengzheng_state.setTextColor(Color
									.parseColor("#e94f4f"));
							tv_renzheng_1.setOnClickListener(IdentityRenZheng.this);
							iv_renzheng.setOnClickListener(IdentityRenZheng.this);
						}
					}
				} catch (JSONException e) {
					// A body that is not JSON leaves the label and listeners as they were and only
					// shows the link_fall toast.
					e.printStackTrace();
					CommonUtils.showShortToast(IdentityRenZheng.this,
							getString(R.string.link_fall));
				}

			}
		}

		@Override
		public void onError(Exception e, int whichRequest) {
			// Request 86 is the one that opened a loading dialog, so only it closes one here.
			if(whichRequest == 86){
				CommonUtils.dismissLoadingDialog();
			}
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(IdentityRenZheng.this,
						e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(
						IdentityRenZheng.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(
						IdentityRenZheng.this,
						getString(R.string.link_fall));
			}
		}
	};

	private void checkData() {
		// The loading dialog stays up until the callback dismisses it on completion or on error.
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		// 请求
		RequestParams params = ApiClient.createParams("renzheng");
		params.put("token", MyApplication.getInstance()
				.getUser().getToken());
		params.put("type","1");
		ApiClient.sendRequest("https://api.example/index.php",
				86, params,
				httpListener);
		
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		tv_renzheng_1 = (TextView) findViewById(R.id.tv_renzheng_1);
		iv_renzheng = (ImageView) findViewById(R.id.iv_renzheng);
		tv_rengzheng_state = (TextView) findViewById(R.id.tv_rengzheng_state);
		tv_renzheng_1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		back.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_renzheng);
		initView();
		checkData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 100 under either request code is forwarded to this screen's caller before
		// finishing; any other result keeps this screen open.
		if (requestCode == 28 && resultCode == 100) {
			setResult(100);
			finish();
		}else if (requestCode == 67 && resultCode == 100) {
			setResult(100);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.iv_renzheng:
			ActivityLauncher.startIdcardInfoRead(this);
			break;
		case R.id.tv_renzheng_1:
			ActivityLauncher.startIdentityLoad1(this);
			break;

		default:
			break;
		}
	}		

}
