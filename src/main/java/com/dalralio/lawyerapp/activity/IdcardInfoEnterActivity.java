/*
 * Checks that the person holding the phone matches an identity-card image captured earlier, then
 * opens the next entry screen when they match. The card image path, card number and name arrive as
 * intent extras. Tapping the enter button opens a confirm dialog, which launches the face camera
 * under request code 66, and the returned photo goes to startFaceVerify. On the first attempt the
 * card image is registered under a newly built auth id, and a successful registration reply
 * triggers verification of the captured photo; later attempts verify directly. Every server reply
 * comes through mRequestListener, which routes the parsed JSON to register or verify, and the
 * fields isRegisterSuccess, mAuthid and faceImgData carry state between these steps.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.FaceRequest;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.FileUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcardInfoEnterActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView tv_enter;
	private TextView tv_name, tv_idcard;
	/**
	 * Path of the identity-card image from the intent; it is the image sent for registration, not
	 * the captured face photo.
	 */
	private String filePath;
	/**
	 * Set in startFaceVerify to the captured face photo path and passed on with the other values
	 * after a successful match.
	 */
	private String facePath;
	private String identityNum;
	private String name;
	/**
	 * One request object is reused for both registration and verification, so its parameters are
	 * overwritten before each send.
	 */
	FaceRequest mFaceRequest;
	ProgressDialog mProDialog;
	/** 人脸识别用户的唯一标识 */
	private String mAuthid = "";
	/** 人脸识别用户是否注册成功 */
	private boolean isRegisterSuccess = false;
	/** 人脸识别用图片 */
	private byte[] identityImgData = null;
	/**
	 * Kept after reading so register() can verify the same photo once registration succeeds,
	 * without a second capture.
	 */
	private byte[] faceImgData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcard_info_enter);
		filePath = getIntent().getStringExtra("filePath");
		identityNum = getIntent().getStringExtra("identityNum");
		name = getIntent().getStringExtra("name");
		// initView must run after the extras are read, because it puts name and identityNum into
		// the text views.
		initView();
		initListener();
		initFace();
	}

	private void initFace() {
		// 设置你申请到的应用appid
		SpeechUtility.createUtility(this, "appid="
				+ getString(R.string.app_id));

		mProDialog = new ProgressDialog(this);
		mProDialog.setCancelable(true);
		mProDialog.setTitle("");
		mProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消会话
				if (null != mFaceRequest) {
					mFaceRequest.cancel();
				}
			}
		});
		// Created after SpeechUtility.createUtility so the face request is built on an initialised
		// SDK.
		mFaceRequest = new FaceRequest(this);
	};

	private void initListener() {
		back.setOnClickListener(this);
		tv_enter.setOnClickListener(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		tv_enter = (TextView) findViewById(R.id.tv_enter);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		tv_name.setText(name);
		tv_idcard.setText(identityNum);
	}

	/**
	 * 人脸请求回调监听。
	 */
	private RequestListener mRequestListener = new RequestListener() {
		@Override
		public void onEvent(int eventType, Bundle params) {
			// Each callback dismisses the progress dialog and re-enables the button, so the user
			// can retry whatever the outcome.
			if (null != mProDialog) {
				mProDialog.dismiss();
			}
			tv_enter.setEnabled(true);
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			if (null != mProDialog) {
				mProDialog.dismiss();
			}
			tv_enter.setEnabled(true);
			try {
				// The reply is decoded as UTF-8 JSON; a JSONException thrown here or inside
				// register or verify is caught and dropped without a toast.
				String result = new String(buffer, "utf-8");
				Log.d("FaceDemo", result);
				JSONObject object = new JSONObject(result);
				String type = object.optString("");

				// Reply types other than "reg" and "verify" are ignored.
				if ("reg".equals(type)) {
					register(object);
				} else if ("verify".equals(type)) {
					verify(object);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				// 解析失败时忽略
			}
		}

		/**
		 * 请求结束时回调
		 */
		@Override
		public void onCompleted(SpeechError error) {
			if (null != mProDialog) {
				mProDialog.dismiss();
			}
			tv_enter.setEnabled(true);
			// A null error means normal completion; results themselves are handled in
			// onBufferReceived.
			if (error != null) {
				switch (error.getErrorCode()) {
				// Per the log text, this code means the auth id is already registered.
				case 10121:
					CommonUtils.logDebug("FaceYanzheng",
							"authid已经被注册，请更换后再试");
					CommonUtils.showLongToast(
							IdcardInfoEnterActivity.this,
							"");

					break;

				default:
					CommonUtils.showLongToast(
							IdcardInfoEnterActivity.this,
							error.getPlainDescription(true));
					break;
				}
			}
		}
	};

	/**
	 * 注册
	 * 
	 * @param object
	 * @throws JSONException
	 */
	final void register(JSONObject object) throws JSONException {
		// A non-zero integer in the reply is treated as a failed registration.
		if (object.getInt("") != 0) {
			CommonUtils.showLongToast(
					this,
					"");
		} else if ("success".equals(object.get(""))) {
			// Later captures see this flag and skip straight to verification under the same
			// mAuthid.
			isRegisterSuccess = true;

			// Verifies with the photo read in startFaceVerify, so registration and the first
			// comparison both come from one capture.
			toVerify(faceImgData);
		} else {
			CommonUtils.showLongToast(
					this,
					"");
		}
	}

	Dialog myDialog;

	// 确认对话框，确认后拍摄人脸
	private void showOutLoginDailog() {
		// Closes any earlier dialog so repeated taps do not stack dialogs.
		if (null != myDialog) {
			myDialog.dismiss();
		}
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialog_tv, null);
		TextView tv_title = (TextView) textEntryView
				.findViewById(R.id.tv_tishi);
		tv_title.setText("");
		myDialog = DialogUtils.createConfirmDialog(textEntryView,
				this, true, false, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// The photo comes back through onActivityResult under request code 66.
						ActivityLauncher.startTakeFacePic(IdcardInfoEnterActivity.this, 66);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		myDialog.show();
	}

	private void startFaceVerify(String filePath) {

		facePath = filePath;

		// The button stays disabled while a request is in flight; each early return below and each
		// listener callback turns it back on.
		tv_enter.setEnabled(false);
		faceImgData = FileUtils.readFileBytes(filePath);
		// A null result from readFileBytes ends the attempt with a toast.
		if (null == faceImgData) {
			CommonUtils.showLongToast(this,
					"");
			tv_enter.setEnabled(true);
			return;
		}
		// Until registration succeeds, the card image is sent for registration instead of
		// comparing the photo.
		if (!isRegisterSuccess) {
			// 注册时的图片从身份证中获取
			identityImgData = FileUtils.readFileBytes(this.filePath);
			if (null != identityImgData) {
				// 生成authid并注册
				mAuthid = MyApplication.getInstance().getUser()
						.getUserName()
						+ System.currentTimeMillis();
				toRegister(identityImgData);
			} else {
				CommonUtils.showLongToast(
						this,
						"");
				tv_enter.setEnabled(true);
			}

		} else {
			// 已经注册用拍照图片验证
			toVerify(faceImgData);
		}
	}

	/**
	 * 人脸注册
	 * 
	 * @param data
	 */
	private void toRegister(byte[] data) {
		mProDialog.setMessage("");
		mProDialog.show();

		mFaceRequest.setParameter("auth_id", mAuthid);
		// 设置参数为"reg"，表示注册
		mFaceRequest.setParameter("", "reg");
		// The reply arrives on mRequestListener, which calls register().
		mFaceRequest.sendRequest(data, mRequestListener);
	}

	/**
	 * 人脸验证，与注册的人脸对比
	 * 
	 * @param data
	 */
	private void toVerify(byte[] data) {
		mProDialog.setMessage("正在进行人脸识别...");
		mProDialog.show();

		mFaceRequest.setParameter("auth_id", mAuthid);
		// 设置参数为"verify"，表示验证
		mFaceRequest.setParameter("", "verify");
		// Uses the auth id from registration, so the photo is compared against the registered card
		// image.
		mFaceRequest.sendRequest(data, mRequestListener);
	}

	/**
	 * 验证
	 * 
	 * @param object
	 * @throws JSONException
	 */
	final void verify(JSONObject object) throws JSONException {
		// A non-zero integer in the reply is reported as a recognition error.
		if (object.getInt("") != 0) {
			CommonUtils.showLongToast(
					this,
					"人脸识别有误");
		} else {
// 人脸匹配评测
			if ("success".equals(object.get(""))) {
				// The boolean "verf" decides the match; only a true value opens the next screen,
				// passing name, number, card path and face path.
				if (object.getBoolean("verf")) {
					CommonUtils.showLongToast(
							this,
							"");
					ActivityLauncher.startInfoEnter(this, name,
							identityNum, filePath, facePath);
				}else {
					CommonUtils.showLongToast(
							this,
							"非身份证本人,请重新识别");
				}

			} else {
				CommonUtils.showLongToast(
						this,
						"人脸识别有误");
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 66) {
			// Needs result code 100 and a non-null intent; any other result leaves the screen
			// waiting for another tap.
			if (resultCode == 100 && data != null) {
				String filePath = data.getStringExtra("filePath");

				CommonUtils.logDebug("HciCloudOcrCaptureActivity",
						"人脸拍摄回来 file:" + filePath);

				startFaceVerify(filePath);

			}
		} else if (requestCode == 67) {
			// A result of 100 under request 67 is passed up to this screen's caller, and this
			// screen closes.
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
		case R.id.tv_enter:
			// Shows the confirm dialog first; the camera opens only after the user confirms.
			showOutLoginDailog();

			break;
		default:
			break;
		}

	}
}
