/*
 * Looks up a user by phone number and returns them as a contract signer. Search first checks the
 * number with isMobile, then sends request 202; a successful reply with a uid other than the
 * current user's fills uid, realname, avatar and mobile and reveals ll_user. Add finishes with
 * result code 100 and those four values as extras, which the caller tests instead of RESULT_OK.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONObject;

/**
 * 添加签署人：按手机号查找用户(202)，找到后"添加"以结果码100带回 uid、realname、avatar、mobile。
 */
public class AddContractUser extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	EditText et_phone;
	private TextView tv_search;
	LinearLayout ll_user;
	ImageView iv_image;
	TextView tv_name, tv_phone;
	private TextView tv_add;

	/**
	 * Filled by a successful lookup and read by the Add button.
	 */
	String uid, realname, avatar, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contract_user);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_search = (TextView) findViewById(R.id.tv_search);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_add = (TextView) findViewById(R.id.tv_add);
		iv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		// Hidden until a lookup succeeds.
		ll_user.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_search:
			String phone = et_phone.getText().toString().trim();
			// An invalid number stops here, before the keyboard is hidden or any request is sent.
			if (!StringUtils.isMobile(phone)) {
				CommonUtils.showShortToast(this, "请输入正确的手机号");
				return;
			}
			CommonUtils.hideKeyboard(this, et_phone);
			findUser(phone);
			break;
		case R.id.tv_add:
			Intent data = new Intent();
			data.putExtra("uid", uid);
			data.putExtra("realname", realname);
			data.putExtra("avatar", avatar);
			data.putExtra("mobile", mobile);
			// Result code 100 rather than RESULT_OK, matching the check in AddContractActivity.
			setResult(100, data);
			finishActivity();
			break;
		default:
			break;
		}
	}

	private void findUser(String phone) {
		// The previous result is hidden while the new lookup runs and stays hidden if it fails.
		ll_user.setVisibility(View.GONE);
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams params = ApiClient.createParams("getUserInfoByPhone");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("mobile", phone);
		ApiClient.sendRequest("https://api.example/service/index.php", 202, params, httpListener);
	}

	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode != 202)
				return;
			// Closed before parsing, so every outcome of a 202 reply leaves the dialog closed.
			CommonUtils.dismissLoadingDialog();
			JSONObject data = null;
			String reason = "";
			try {
				JSONObject json = new JSONObject(result);
				// The reason is read before the result is checked, so a failure reply's own text
				// can become the toast.
				reason = json.optString("reason");
				if (json.optString("result").equals("success"))
					data = json.optJSONObject("data");
			} catch (Exception e) {
			}
			// Parse errors, a non-success result, missing data and an empty uid all end here with
			// the server's reason or a default message.
			if (data == null || StringUtils.isEmpty(data.optString("uid"))) {
				CommonUtils.showShortToast(AddContractUser.this,
						StringUtils.isEmpty(reason) ? "未找到该用户" : reason);
				return;
			}
			// 不能把自己添加为签署人（发起人本人已是签署方）
			if (data.optString("uid").equals(MyApplication.getInstance().getUser().getUserId())) {
				CommonUtils.showShortToast(AddContractUser.this, "不能添加自己为签署人");
				return;
			}
			uid = data.optString("uid");
			realname = data.optString("realname");
			avatar = data.optString("avatar");
			mobile = data.optString("mobile");
			tv_name.setText(realname);
			tv_phone.setText(mobile);
			ImageLoader.getInstance().displayImage(avatar, iv_image, ImageOptions.createOptions(R.drawable.header));
			ll_user.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(Exception e, int requestCode) {
			// Errors only close the dialog and report by exception type; ll_user stays hidden from
			// the search.
			CommonUtils.dismissLoadingDialog();
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(AddContractUser.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(AddContractUser.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(AddContractUser.this, getString(R.string.link_fall));
			}
		}
	};
}
