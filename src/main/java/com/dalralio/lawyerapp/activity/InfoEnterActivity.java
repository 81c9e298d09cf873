/*
 * Screen that finishes identity verification: it receives the name, ID number and two image paths
 * in its intent, and takes a signature password typed twice. On save it checks the inputs, then
 * runs a chain of requests: it uploads the identity image, uploads the face image, and submits
 * everything with both returned image ids. uploadIndex records which upload the shared callback is
 * waiting for. The save button's listener is removed while the chain runs and restored on each
 * failure path, so only one chain runs at a time. On success it stores the real name on the
 * application user, sets result 100 and finishes.
 */
package com.dalralio.lawyerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class InfoEnterActivity extends BaseActivity implements View.OnClickListener {
	private String idcard;
	private String identityFilePath;
	private ImageView back;
	String name;
	String faceFilePath;
	TextView enter;
	private TextView tv_name;
	private TextView tv_idcard;
	private EditText et_pwd;
	private EditText et_enter_pwd;
	private String pwd;
	private String pwd_enter;
	/**
	 * 1 while the identity image uploads and 2 while the face image uploads. It is reset to 1 at
	 * the start of every save so a retry always begins with the identity image.
	 */
	int uploadIndex = 1;
	/**
	 * Image ids returned by the upload requests; both are sent in submitData.
	 */
	String identityImgId = "";
	String faceImgId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_enter);
		// The name and ID number come only from these extras and are shown read-only; getInfo
		// later reads them back from the TextViews.
		idcard = getIntent().getStringExtra("identityNum");
		name = getIntent().getStringExtra("name");
		identityFilePath = getIntent().getStringExtra("identityFilePath");
		faceFilePath = getIntent().getStringExtra("faceFilePath");
		initView();
		initListener();
	}

	/*** 初始化事件 ***/
	private void initListener() {
		back.setOnClickListener(this);
		enter.setOnClickListener(this);
	}

	/*** 初始化组件 ***/
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		enter = (TextView) findViewById(R.id.tv_info_save);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_enter_pwd = (EditText) findViewById(R.id.et_enter_pwd);

		tv_name.setText(name);
		tv_idcard.setText(idcard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.tv_info_save:
			getInfo();
			// Values are read into fields first because inspect checks the fields, not the views.
			if (inspect()) {
				// Unsetting the listener blocks repeat taps until a success or failure path sets
				// it back.
				enter.setOnClickListener(null);
				CommonUtils.showLoadingDialog(this, "请稍后...");
				uploadIndex = 1;
				uplaodImageFile(identityFilePath);
			}
			break;
		}
	}

	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception exception, int requestCode) {
			// Any error at any step of the chain ends the chain: the dialog closes and the save
			// button works again. An ApiUnknownException also gets an error dialog, and every
			// error gets one toast.
			CommonUtils.dismissLoadingDialog();
			enter.setOnClickListener(InfoEnterActivity.this);
			if (exception instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(InfoEnterActivity.this,
						exception.getMessage());
			}

			if (exception instanceof ApiErrorException) {
				CommonUtils.showShortToast(InfoEnterActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(InfoEnterActivity.this,
						getString(R.string.link_fall));
			}

		}

		@Override
		public void onComplete(String response, int requestCode) {
			if (requestCode == 21) {
				CommonUtils.logDebug("InfoEnterActivity", "UserImageAdd reponse:" + response);
				// A literal "FAIL" body, in any letter case, counts as a failed upload.
				if (response.equalsIgnoreCase("FAIL")) {
					CommonUtils.showShortToast(InfoEnterActivity.this, "图片上传失败");
					CommonUtils.dismissLoadingDialog();
					enter.setOnClickListener(InfoEnterActivity.this);
				} else {
					String uid = "";
					// uid stays empty unless result is "success" and data holds an imageid. A
					// parse error also leaves it empty and leads to the failure branch below.
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.optString("result");
						if (result.equals("success")) {
							JSONObject dataObject = jsonObject.optJSONObject("data");
							uid = dataObject.optString("imageid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (!StringUtils.isEmpty(uid)) {
						// On the first upload the id is kept and the face image upload starts at
						// once. On the second the face id is kept and the verification is
						// submitted, while the loading dialog stays up through all three requests.
						if (uploadIndex == 1) {
							identityImgId = uid;
							uploadIndex = 2;
							uplaodImageFile(faceFilePath);
						} else if (uploadIndex == 2) {
							faceImgId = uid;

							submitData();
						}
					} else {
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(InfoEnterActivity.this, "图片上传失败");
						enter.setOnClickListener(InfoEnterActivity.this);
					}
				}
			}

			// The verify reply is parsed into a SelectItem: checked means success, and its text is
			// the server message.
			if (requestCode == 86) {
				CommonUtils.dismissLoadingDialog();
				SelectItem selectItem = JsonParser.parseResult(response);
				if (selectItem.isChecked()) {
					CommonUtils.showShortToast(InfoEnterActivity.this, "认证成功");
					MyApplication.getInstance().getUser().setRealName(name);

					// Result code 100 tells the calling screen that verification succeeded.
					setResult(100);
					finishActivity();
				} else {
					enter.setOnClickListener(InfoEnterActivity.this);
					String text = selectItem.getText();
					// Falls back to a generic failure toast when the server sends no message.
					if (StringUtils.isEmpty(text)) {
						CommonUtils.showShortToast(InfoEnterActivity.this,
								"认证失败");
					} else {
						CommonUtils.showShortToast(InfoEnterActivity.this, text);
					}
				}
			}
		}

		public void onCancel() {

		}
	};

	/**
	 * Sends type "2" with verify_type "2", the name, ID number, both password fields and both
	 * image ids. The reply comes back as request code 86.
	 */
	final void submitData() {
		RequestParams params = ApiClient
				.createParams("renzheng");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "2");
		params.put("verify_type", "2");
		params.put("realname", name);
		params.put("identity_card", idcard);
		params.put("sign_password", pwd);
		params.put("check_password", pwd_enter);
		params.put("preson_card_imageid", faceImgId);
		params.put("identity_cardz_imageid", identityImgId);
		ApiClient.sendRequest("https://app.example/api/index.php",
				86, params, httpListener);
	}

	/**
	 * Uploads one file under the action name with request code 21; the callback uses uploadIndex
	 * to decide what comes next.
	 */
	final void uplaodImageFile(String path) {
		File imageFile = new File(path);
		if (imageFile.exists()) {
			RequestParams params = ApiClient
					.createParams("Upload_img");
			params.put("token", MyApplication.getInstance().getUser().getToken());
			params.put("type", "image");
			params.put("filename", "image");
			try {
				params.put("image", imageFile);
			} catch (IOException e) {
				e.printStackTrace();
			}

			ApiClient.sendRequest("https://app.example/api/index.php",
					21, params,
					httpListener);
		} else {
			// A path with no file on disk stops the chain here, with the same clean-up as the
			// other failure paths.
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(this, "照片地址有误");
			enter.setOnClickListener(this);
		}
	}

	/**
	 * Every value is trimmed, so input made only of spaces counts as empty in inspect.
	 */
	public void getInfo() {
		name = tv_name.getText().toString().trim();
		idcard = tv_idcard.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		pwd_enter = et_enter_pwd.getText().toString().trim();
	}

	/**
	 * Checks run in order and only the first failing one shows its toast. The ID number must be
	 * non-empty and also pass isValidIdCard, and both password fields must be non-empty.
	 */
	public boolean inspect() {
		boolean canSubmit = false;
		if (StringUtils.isEmpty(name)) {
			CommonUtils.showShortToast(this, "姓名不能为空");
		} else if (StringUtils.isEmpty(idcard)) {
			CommonUtils.showShortToast(this, "身份证号不能为空");
		} else if (!StringUtils.isValidIdCard(idcard)) {
			CommonUtils.showShortToast(this, "输入身份证号信息错误");
		} else if (StringUtils.isEmpty(pwd)) {
			CommonUtils.showShortToast(this, "输入密码不能为空");
		} else if (StringUtils.isEmpty(pwd_enter)) {
			CommonUtils.showShortToast(this, "输入身确认密码不能为空");
		} else {
			canSubmit = true;
		}
		return canSubmit;
	}

}
