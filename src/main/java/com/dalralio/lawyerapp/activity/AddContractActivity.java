/*
 * Builds and submits an electronic contract from a title, one or more page images and one or more
 * signers. Images come from the camera or the gallery through a bottom popup and appear as rows in
 * ll_contracts, with localImgPaths holding their paths in the same order; signers come back from
 * AddContractUser into users. Submit validates these, then uploads images one at a time: each type
 * 21 reply adds an id to netImgIds and calls beginUpload for the next, and after the last one
 * addContract sends type 210. The submit listener is removed for the whole chain and restored by
 * failed or onError.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.adapter.ContractUserAdapter;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.Signer;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.BottomPopup;
import com.dalralio.lawyerapp.widget.MyListView;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 拟定电子合同：合同名称、合同页图片(拍照/相册)、签署人(AddContractUser 按手机号查找，请求码70)。
 * 提交时逐张上传图片(21)，全部拿到图片id后提交合同(210)。
 */
public class AddContractActivity extends BaseActivity implements View.OnClickListener {

	static final int REQ_ADD_USER = 70;
	private static final int REQ_GALLERY = 11;
	private static final int REQ_CAMERA = 12;

	private ImageView iv_back, iv_add_img;
	EditText et_title;
	LinearLayout ll_contracts;
	private MyListView lv_users;
	private TextView tv_add_user;
	TextView tv_submit;
	BottomPopup selectImgPopupWindow;

	/**
	 * Signer objects with distinct uids: addUser rejects a uid already listed, and a long press
	 * removes an entry.
	 */
	ArrayList users = new ArrayList();
	ContractUserAdapter adapter;
	/** 本地图片路径，与 ll_contracts 里的图片一一对应 */
	ArrayList localImgPaths = new ArrayList();
	/** 已上传图片的服务器id */
	ArrayList netImgIds = new ArrayList();
	/** 上传到第几张 */
	int uploadIndex = 0;
	/** 拍照保存地址，每次拍照换一个文件名 */
	private Uri photoSaveUri;
	/**
	 * Holds camera shots and the compressed upload copies; onCreate creates it so the camera has
	 * somewhere to write.
	 */
	private final String photo_dir = AppConfig.externalDir + "/" + "LawyerApp" + "/contractImg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contract);
		File dir = new File(photo_dir);
		if (!dir.exists())
			dir.mkdirs();
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_title = (EditText) findViewById(R.id.et_title);
		ll_contracts = (LinearLayout) findViewById(R.id.ll_contracts);
		iv_add_img = (ImageView) findViewById(R.id.iv_add_img);
		lv_users = (MyListView) findViewById(R.id.lv_users);
		tv_add_user = (TextView) findViewById(R.id.tv_add_user);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		iv_back.setOnClickListener(this);
		iv_add_img.setOnClickListener(this);
		tv_add_user.setOnClickListener(this);
		tv_submit.setOnClickListener(this);

		adapter = new ContractUserAdapter(this, users);
		lv_users.setAdapter(adapter);
		// 长按移除签署人
		lv_users.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				users.remove(position);
				adapter.notifyDataSetChanged();
				// Returning true consumes the long press so it is not also handled as a click.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.iv_add_img:
			showDialogImageAdd();
			break;
		case R.id.tv_photograph:
			// A new timestamped file for each shot, so a photo already listed in localImgPaths is
			// not overwritten.
			photoSaveUri = Uri.fromFile(new File(photo_dir, "contract_" + System.currentTimeMillis() + ".jpg"));
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, photoSaveUri);
			startActivityForResult(camera, REQ_CAMERA);
			selectImgPwDismiss();
			break;
		case R.id.tv_gallery:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_GALLERY);
			selectImgPwDismiss();
			break;
		case R.id.tv_cancel:
			selectImgPwDismiss();
			break;
		case R.id.tv_add_user:
			ActivityLauncher.startAddContractUser(this, REQ_ADD_USER);
			break;
		case R.id.tv_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void showDialogImageAdd() {
		if (selectImgPopupWindow == null) {
			// The popup is built once and reused, and its three buttons route back to this
			// onClick.
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_photo, null);
			layout.findViewById(R.id.tv_photograph).setOnClickListener(this);
			layout.findViewById(R.id.tv_gallery).setOnClickListener(this);
			layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
			selectImgPopupWindow = new BottomPopup(this, iv_back, layout);
		}
		selectImgPopupWindow.showPopup();
	}

	private void selectImgPwDismiss() {
		if (selectImgPopupWindow != null) {
			selectImgPopupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before RESULT_OK because AddContractUser finishes with result code 100, which
		// would never pass the RESULT_OK test.
		if (requestCode == REQ_ADD_USER) {
			if (resultCode == 100 && data != null) {
				addUser(data);
			}
		} else if (resultCode == RESULT_OK) {
			// The camera writes to photoSaveUri and may return no Intent data, so the stored path
			// is used rather than data.
			if (requestCode == REQ_CAMERA && photoSaveUri != null) {
				addImage(photoSaveUri.getPath());
			} else if (requestCode == REQ_GALLERY && data != null && data.getData() != null) {
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the picked content uri to a file path through the DATA column, since
				// addImage takes a file path; loadInBackground is called directly, so the query
				// runs on this thread.
				Cursor cursor = new CursorLoader(this, data.getData(), proj, null, null, null).loadInBackground();
				if (cursor != null) {
					try {
						if (cursor.moveToFirst())
							addImage(cursor.getString(cursor.getColumnIndex(proj[0])));
					} finally {
						cursor.close();
					}
				}
			}
		}
	}

	final void addUser(Intent data) {
		String uid = data.getStringExtra("uid");
		// Signers are matched by uid, so picking the same person twice only shows a toast.
		for (int i = 0; i < users.size(); i++) {
			if (((Signer) users.get(i)).getUid().equals(uid)) {
				CommonUtils.showShortToast(this, "该签署人已添加");
				return;
			}
		}
		Signer signer = new Signer();
		signer.setUid(uid);
		signer.setRealName(data.getStringExtra("realname"));
		signer.setAvatar(data.getStringExtra("avatar"));
		users.add(signer);
		adapter.notifyDataSetChanged();
	}

	final void addImage(final String path) {
		// Empty paths and files that do not exist get no row, so each path in localImgPaths names
		// a file that existed when it was added.
		if (StringUtils.isEmpty(path) || !new File(path).exists())
			return;
		final View view = LayoutInflater.from(this).inflate(R.layout.contract_item, null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		iv_image.setImageBitmap(BitmapUtils.decodeScaledFile(path,
				getResources().getDimensionPixelOffset(R.dimen.contract_item_h)));
		view.findViewById(R.id.view_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(Object) drops the first equal path; two rows for the same gallery image
				// hold equal paths, so the list still matches the remaining rows.
				localImgPaths.remove(path);
				ll_contracts.removeView(view);
			}
		});
		localImgPaths.add(path);
		ll_contracts.addView(view);
	}

	private void submit() {
		// Checks run in order title, images, signers, and only the first missing one is reported.
		if (StringUtils.isEmpty(et_title.getText().toString().trim())) {
			CommonUtils.showShortToast(this, "请输入合同名称");
		} else if (localImgPaths.size() == 0) {
			CommonUtils.showShortToast(this, "请添加合同图片");
		} else if (users.size() == 0) {
			CommonUtils.showShortToast(this, "请添加签署人");
		} else {
			// 提交中去掉监听，防止重复提交；失败时再挂上
			tv_submit.setOnClickListener(null);
			CommonUtils.showLoadingDialog(this, getString(R.string.wait));
			// Ids from an earlier failed attempt are cleared and counting restarts at 0, so every
			// image is uploaded again and netImgIds ends up in the same order as localImgPaths.
			netImgIds.clear();
			uploadIndex = 0;
			beginUpload();
		}
	}

	/** 逐张上传，全部完成后提交合同 */
	final void beginUpload() {
		// Once uploadIndex reaches the size, for example 3 of 3 images uploaded, the contract
		// itself is sent.
		if (uploadIndex >= localImgPaths.size()) {
			addContract();
			return;
		}
		Bitmap bm = BitmapUtils.decodeFile((String) localImgPaths.get(uploadIndex));
		File file = bm == null ? null
				: BitmapUtils.compressToFile(bm, 80, photo_dir, "compress_contract_" + uploadIndex + ".jpg");
		// A failed decode or compress stops the chain and re-enables submit through failed.
		if (file == null) {
			failed("图片上传失败");
			return;
		}
		RequestParams params = ApiClient.createParams("Upload_img");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "image");
		params.put("filename", "image");
		try {
			params.put("image", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The reply reaches httpListener as type 21, whose success branch advances uploadIndex and
		// calls back into this method.
		ApiClient.sendRequest("https://api.example/service/index.php", 21, params, httpListener);
	}

	private void addContract() {
		// Signer uids and image ids are sent comma-joined in list order; for example uids 7 and 9
		// give "7,9".
		String uids = "";
		for (int i = 0; i < users.size(); i++) {
			uids += (i == 0 ? "" : ",") + ((Signer) users.get(i)).getUid();
		}
		String imageIds = "";
		for (int i = 0; i < netImgIds.size(); i++) {
			imageIds += (i == 0 ? "" : ",") + netImgIds.get(i);
		}
		RequestParams params = ApiClient.createParams("contract_add");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("title", et_title.getText().toString().trim());
		params.put("imageids", imageIds);
		params.put("uids", uids);
		ApiClient.sendRequest("https://api.example/service/index.php", 210, params, httpListener);
	}

	/**
	 * Shared end of every failure after submit: closes the loading dialog, restores the submit
	 * listener and shows msg.
	 */
	final void failed(String msg) {
		CommonUtils.dismissLoadingDialog();
		tv_submit.setOnClickListener(this);
		CommonUtils.showShortToast(this, msg);
	}

	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String result, int requestCode) {
			if (requestCode == 21) {
				String imageId = "";
				try {
					JSONObject json = new JSONObject(result);
					// A parse error or a non-success result leaves imageId empty, which is treated
					// below as a failed upload.
					if (json.optString("result").equals("success"))
						imageId = json.optJSONObject("data").optString("imageid");
				} catch (Exception e) {
				}
				if (StringUtils.isEmpty(imageId)) {
					failed("图片上传失败");
				} else {
					netImgIds.add(imageId);
					uploadIndex++;
					beginUpload();
				}
			} else if (requestCode == 210) {
				// Success is whatever parseResult marks as checked; otherwise the server's text,
				// or a default, becomes the failure message.
				SelectItem back = JsonParser.parseResult(result);
				if (back.isChecked()) {
					CommonUtils.dismissLoadingDialog();
					CommonUtils.showShortToast(AddContractActivity.this, "合同已提交，等待对方签署");
					// Only this success path leaves the submit listener removed, because the
					// screen closes.
					finishActivity();
				} else {
					failed(StringUtils.isEmpty(back.getText()) ? "合同提交失败" : back.getText());
				}
			}
		}

		@Override
		public void onError(Exception e, int requestCode) {
			// Any error, during upload or contract submission, closes the dialog and makes submit
			// clickable again.
			CommonUtils.dismissLoadingDialog();
			tv_submit.setOnClickListener(AddContractActivity.this);
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(AddContractActivity.this, e.getMessage());
			} else if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(AddContractActivity.this, getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(AddContractActivity.this, getString(R.string.link_fall));
			}
		}
	};
}
