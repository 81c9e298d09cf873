/*
 * Captures a handwritten signature and saves it in two server steps. save writes the pad bitmap to
 * a PNG and uploads it under request code 21. getSign then registers the image id from that reply
 * under 40, and success closes the screen with result 100. The signed flag, set by the pad
 * listener, decides whether saving may start. While a save is running the save button has no click
 * listener, and failed or onError attach it again so the user can retry.
 */
package com.dalralio.lawyerapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.utils.drawsign.view.SignaturePad;
import com.dalralio.lawyerapp.utils.drawsign.view.SignaturePadListener;
import com.dalralio.lawyerapp.widget.TopBarView;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 手写签名：在 SignaturePad 上签名，"保存"时存成 PNG 上传(21)，再把图片id登记为签名(40)，
 * 成功后以结果码100返回(SignActivity 据此刷新签名列表)。
 */
public class SignDrawActivity extends BaseActivity implements View.OnClickListener {

	private TopBarView top_view;
	TextView tv_right;
	private TextView tv_clear;
	SignaturePad sign_pad;
	/** 面板上是否已有笔迹 */
	boolean signed = false;
	/**
	 * Image id from the upload reply, which getSign needs; it is reset before each upload reply is
	 * read.
	 */
	String imgId = "";

	private final String photo_dir = AppConfig.externalDir + "/" + "LawyerApp" + "/qianming";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_draw);
		top_view = (TopBarView) findViewById(R.id.top_view);
		top_view.setTitle(getString(R.string.sign_draw_title));
		top_view.getIv_left().setOnClickListener(this);
		tv_right = top_view.getTv_right();
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(getString(R.string.sign_draw_save));
		tv_right.setOnClickListener(this);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setOnClickListener(this);
		sign_pad = (SignaturePad) findViewById(R.id.sign_pad);
		sign_pad.setOnSignedListener(new SignaturePadListener() {
			@Override
			public void onStartSigning() {
			}

			@Override
			public void onSigned() {
				// Set on a stroke and reset by onClear, so save refuses an empty pad.
				signed = true;
			}

			@Override
			public void onClear() {
				signed = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == top_view.getIv_left()) {
			finishActivity();
		} else if (v == tv_clear) {
			sign_pad.clear();
		} else if (v == tv_right) {
			save();
		}
	}

	private void save() {
		if (!signed) {
			CommonUtils.showShortToast(this, "请先签名");
			return;
		}
		Bitmap bitmap = sign_pad.getSignatureBitmap();
		// A null bitmap skips the file write and is reported like a failed save.
		File file = bitmap == null ? null : BitmapUtils.saveBitmapToFile(bitmap, photo_dir, "signDraw.png");
		if (file == null) {
			CommonUtils.showShortToast(this, "保存失败");
			return;
		}
		// 上传中去掉监听，防止重复保存；失败时再挂上
		tv_right.setOnClickListener(null);
		CommonUtils.showLoadingDialog(this, getString(R.string.wait));
		RequestParams entity = ApiClient.createParams("Upload_img");
		entity.put("token", MyApplication.getInstance().getUser().getToken());
		entity.put("type", "image");
		entity.put("filename", "image");
		try {
			entity.put("image", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ApiClient.sendRequest("https://api.example/service/index.php", 21, entity, httpListener);
	}

	final void getSign() {
		RequestParams entity = ApiClient.createParams("GetSign");
		entity.put("token", MyApplication.getInstance().getUser().getToken());
		entity.put("do_type", "1");
		entity.put("type", "1");
		// Only valid after a successful upload, since the image id comes from that reply.
		entity.put("img_id", imgId);
		ApiClient.sendRequest("https://api.example/service/index.php", 40, entity, httpListener);
	}

	final void failed(String message) {
		CommonUtils.dismissLoadingDialog();
		// Attaching the listener again is what lets the user retry after a failed step.
		tv_right.setOnClickListener(this);
		CommonUtils.showShortToast(this, message);
	}

	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int code) {
			if (code == 21) {
				// Reset first so an id from an earlier upload is never registered again.
				imgId = "";
				try {
					JSONObject json = new JSONObject(result);
					// A missing data object throws inside the try, which leaves the id empty and
					// ends in the upload-failed message.
					if (json.optString("result").equals("success"))
						imgId = json.optJSONObject("data").optString("imageid");
				} catch (Exception e) {
				}
				if (StringUtils.isEmpty(imgId)) {
					failed("图片上传失败");
				} else {
					getSign();
				}
			} else if (code == 40) {
				SelectItem back = JsonParser.parseResult(result);
				if (back.isChecked()) {
					CommonUtils.dismissLoadingDialog();
					CommonUtils.showShortToast(SignDrawActivity.this, "保存成功");
					// Result 100 tells the caller that a new signature was stored.
					setResult(100);
					finish();
				} else {
					failed(StringUtils.isEmpty(back.getText()) ? "保存失败" : back.getText());
				}
			}
		}

		@Override
		public void onError(Exception error, int code) {
			CommonUtils.dismissLoadingDialog();
			// Network failures in either step give back the save button, as failed does when the
			// server refuses.
			tv_right.setOnClickListener(SignDrawActivity.this);
			if (error instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(SignDrawActivity.this, error.getMessage());
			} else if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(SignDrawActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(SignDrawActivity.this, getString(R.string.link_fall));
			}
		}
	};
}
