/*
 * Collects three identity photos, each taken with the camera or picked from the gallery, uploads
 * them one after another, and then sends the verification request carrying the returned image ids.
 * Tapping an image area stores its slot in nowOperaterIndex, the picker popup launches the camera
 * (request 12) or the gallery (request 11), and onActivityResult passes the chosen file path to
 * showImageView for that slot. Submitting runs beginUpload, which reuses nowOperaterIndex as an
 * upload cursor: each successful upload response (request 21) stores an id and advances the
 * cursor, and past the last slot submitData sends request 86. The submit button's listener is
 * removed while requests run and restored on each failure path.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dalralio.lawyerapp.widget.BottomPopup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class IdentityLoad2Activity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_name;
	private TextView tv_idcard;
	TextView tv_submit;
	private RelativeLayout view_img1;
	private RelativeLayout view_img2;
	private RelativeLayout view_img3;
	private ImageView iv_img1;
	private ImageView iv_img2;
	private ImageView iv_img3;
	String name;
	private String indetityNum;
	private String paw;

	private BottomPopup selectImgPopupWindow;

	/**
	 * Slot indices for the three photos; the same index selects the entry in localImgPath,
	 * netImgId, photoSavePaths and compressImgPath.
	 */
	private final int index_img1 = 0;
	private final int index_img2 = 1;
	private final int index_img3 = 2;
	/**
	 * Shared by picking and uploading: it names the slot an incoming photo belongs to, and during
	 * upload it is the cursor of the next slot to send, ending at 3 after the last one.
	 */
	int nowOperaterIndex = 0;
	/**
	 * Local file path per slot, set by showImageView; all three must be filled before uploads may
	 * start.
	 */
	private String[] localImgPath = new String[3];
	/**
	 * Server image id per slot from the upload response; showImageView nulls a slot whose photo
	 * was replaced, so only a full set lets submit skip uploading.
	 */
	String[] netImgId = new String[3];

	private final String photo_dir = AppConfig.externalDir + "/"
			+ "LawyerApp" + "/userRizhengImg";
	/**
	 * Fixed camera output files, one per slot, so retaking a photo overwrites the earlier file.
	 */
	private Uri photoSavePaths[] = new Uri[3];

	private String compressImgPath[] = new String[3];

	/**
	 * Handles two request codes: 21 is one image upload and 86 the final submission; onComplete
	 * ignores any other code.
	 */
	private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {
		}

		@Override
		public void onComplete(String response, int whichRequest) {
			if (whichRequest == 21) {
				CommonUtils.logDebug("IdentityLoad2Activity",
						"UserImageAdd reponse:" + response);
				// A literal FAIL response, a result other than success, or a missing imageid each
				// end the chain with a toast and the submit listener restored; the remaining slots
				// are not uploaded.
				if (!response.equalsIgnoreCase("FAIL")) {
					String imageId = "";
					try {
						JSONObject jsonObject = new JSONObject(response);
						String result = jsonObject.optString("result");
						if (!result.equals("success")) {
							CommonUtils.dismissLoadingDialog();
							CommonUtils.showShortToast(IdentityLoad2Activity.this,
									"图片上传失败");
							tv_submit.setOnClickListener(IdentityLoad2Activity.this);
							return;
						}
						JSONObject dataObject = jsonObject
								.optJSONObject("data");
						imageId = dataObject.optString("imageid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A JSONException leaves imageId empty, so a malformed body also takes the
					// failure branch below.
					if (!StringUtils.isEmpty(imageId)) {
						// Stores the id under the slot just uploaded, then advances and recurses;
						// after slot 2 the cursor becomes 3 and beginUpload calls submitData.
						netImgId[nowOperaterIndex] = imageId;
						nowOperaterIndex++;
						beginUpload();
					} else {
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(IdentityLoad2Activity.this,
								"图片上传失败");
						tv_submit.setOnClickListener(IdentityLoad2Activity.this);
					}
				} else {
					CommonUtils.showShortToast(IdentityLoad2Activity.this,
							"图片上传失败");
					CommonUtils.dismissLoadingDialog();
					tv_submit.setOnClickListener(IdentityLoad2Activity.this);
				}
			}else if (whichRequest == 86) {
				CommonUtils.dismissLoadingDialog();
				SelectItem si = JsonParser.parseResult(response);
				// Success is read from the parsed item's checked flag; its text is the server
				// message shown on failure, or a generic message when empty.
				if (si.isChecked()) {
					CommonUtils.showShortToast(IdentityLoad2Activity.this,
							"提交成功，等待审核");
					// Copies the submitted name onto the application's current user; result code
					// 100 is the value IdentityRenZheng's onActivityResult forwards before closing
					// itself.
					MyApplication.getInstance().getUser().setName(name);
					setResult(100);
					finishActivity();
				} else {
					tv_submit.setOnClickListener(IdentityLoad2Activity.this);
					String msg = si.getText();
					if(StringUtils.isEmpty(msg)){
						CommonUtils.showShortToast(IdentityLoad2Activity.this,
								"提交失败");
					}else{
						CommonUtils.showShortToast(IdentityLoad2Activity.this,
								msg);
					}
				}
			}

		}

		@Override
		public void onError(Exception e, int whichRequest) {
			// Any failed request, upload or submission, restores the submit listener and closes
			// the loading dialog.
			tv_submit.setOnClickListener(IdentityLoad2Activity.this);
			CommonUtils.logDebug("ImageUploadTest", "e:" + e.toString());
			CommonUtils.dismissLoadingDialog();
			// The two checks are separate, so an ApiUnknownException shows its dialog and also the
			// link_fall toast, while ApiErrorException gets the not_network toast instead.
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(IdentityLoad2Activity.this,
						e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(IdentityLoad2Activity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(IdentityLoad2Activity.this,
						getString(R.string.link_fall));
			}

		}

	};

	private void initListener() {
		iv_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		view_img1.setOnClickListener(this);
		view_img2.setOnClickListener(this);
		view_img3.setOnClickListener(this);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		view_img1 = (RelativeLayout) findViewById(R.id.view_img1);
		view_img2 = (RelativeLayout) findViewById(R.id.view_img2);
		view_img3 = (RelativeLayout) findViewById(R.id.view_img3);

		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);

		tv_name.setText(name);
		tv_idcard.setText(indetityNum);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_load2);
		Intent intent = getIntent();
		// Name, id number and password come from the starting intent; they are shown here and sent
		// unchanged in submitData.
		name = intent.getStringExtra("name");
		indetityNum = intent.getStringExtra("indetityNum");
		paw = intent.getStringExtra("paw");

		initView();
		initListener();

		// The directory must exist before the camera writes to the output URIs below and before
		// compressed files are saved into it.
		File dir = new File(photo_dir);
		if (!dir.exists())
			dir.mkdir();
		photoSavePaths[0] = Uri.parse("file://" + photo_dir + "/img1.jpg");
		photoSavePaths[1] = Uri.parse("file://" + photo_dir + "/img2.jpg");
		photoSavePaths[2] = Uri.parse("file://" + photo_dir + "/img3.jpg");

		compressImgPath[0] = "compress_img1.jpg";
		compressImgPath[1] = "compress_img1.jpg";
		compressImgPath[2] = "compress_img1.jpg";
	}

	@Override
	public void onClick(View v) {
		// One listener serves the screen's buttons and the popup's three items.
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.view_img1:
			// The slot must be recorded before the popup opens, because the camera result is
			// matched to photoSavePaths by this index.
			nowOperaterIndex = index_img1;
			showDialogImageAdd();
			break;
		case R.id.view_img2:
			nowOperaterIndex = index_img2;
			showDialogImageAdd();
			break;
		case R.id.view_img3:
			nowOperaterIndex = index_img3;
			showDialogImageAdd();
			break;
		case R.id.tv_submit:
			// If every slot already has a server id, for example after a submission failed once
			// uploads had succeeded, submit again without uploading.
			if(!StringUtils.isEmpty(netImgId[0]) &&!StringUtils.isEmpty(netImgId[1]) 
					&& !StringUtils.isEmpty(netImgId[2])){
				submitData();
			}else if (StringUtils.isEmpty(localImgPath[0])
					|| StringUtils.isEmpty(localImgPath[1])
					|| StringUtils.isEmpty(localImgPath[2])) {
				CommonUtils.showShortToast(IdentityLoad2Activity.this,
						"请先选择证件照片");
				return;
			}else{
				// Otherwise all three local files exist; the cursor is reset to slot 0 and every
				// file is uploaded in order, overwriting any ids left from earlier uploads.
				CommonUtils.showLoadingDialog(this, "正在上传图片...");
				nowOperaterIndex = 0;
				beginUpload();
			}
			break;
		case R.id.tv_cancel:
			selectImgPwDismiss();
			break;
		case R.id.tv_photograph:
			// 拍照
			ToCamera(photoSavePaths[nowOperaterIndex]);
			selectImgPwDismiss();
			break;
		case R.id.tv_gallery:
			// 从相册选择
			toSelectPhoto();
			selectImgPwDismiss();
			break;
		}
	}

	private void showDialogImageAdd() {
		// The popup is built once and reused; its three items route back to onClick, and iv_back
		// is passed to BottomPopup as its anchor.
		if (selectImgPopupWindow == null) {
			LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.popup_photo, null);
			TextView tv_photograph = (TextView) dialogView
					.findViewById(R.id.tv_photograph);
			TextView tv_gallery = (TextView) dialogView
					.findViewById(R.id.tv_gallery);
			TextView tv_cancel = (TextView) dialogView
					.findViewById(R.id.tv_cancel);

			tv_photograph.setOnClickListener(this);
			tv_gallery.setOnClickListener(this);
			tv_cancel.setOnClickListener(this);
			selectImgPopupWindow = new BottomPopup(this, iv_back, dialogView);
		}
		selectImgPopupWindow.showPopup();
	}

	private void selectImgPwDismiss() {
		if (selectImgPopupWindow != null) {
			selectImgPopupWindow.dismiss();
		}
	}

	private void showImageView(String imgPath) {
		// Records the file for the current slot and clears that slot's server id, so the new photo
		// is uploaded before any submit.
		localImgPath[nowOperaterIndex] = imgPath;
		netImgId[nowOperaterIndex] = null;
		// The preview is decoded for 80% of screen width, e.g. 1080 px gives 864; if decoding
		// returns null the path is still kept and the preview stays as it was.
		int screenWidth = (int) (AppConfig.getScreenWidth(this) * 0.8);
		Bitmap bitmap = BitmapUtils.loadBitmap(imgPath, screenWidth);
		if (bitmap != null) {
			if (nowOperaterIndex == index_img1) {
				iv_img1.setImageBitmap(bitmap);
			} else if (nowOperaterIndex == index_img2) {
				iv_img2.setImageBitmap(bitmap);
			} else if (nowOperaterIndex == index_img3) {
				iv_img3.setImageBitmap(bitmap);
			}
		}
	}

	private void submitData() {
		// Removing the listener blocks a second tap while request 86 is in flight; the callback
		// restores it on failure.
		tv_submit.setOnClickListener(null);
		CommonUtils.showLoadingDialog(this, "正在提交...");
		RequestParams params = ApiClient.createParams("renzheng");
		params.put("token", MyApplication.getInstance()
				.getUser().getToken());
		params.put("type","2");
		params.put("verify_type","1");
		
		params.put("realname",name);
		params.put("identity_card",indetityNum);
		// The same password is sent in both password fields.
		params.put("sign_password",paw);
		params.put("check_password",paw);
		// Slot ids map to the three image id fields in order 0, 1, 2.
		params.put("preson_card_imageid",netImgId[0]);
		params.put("identity_cardz_imageid",netImgId[1]);
		params.put("identity_cardf_imageid",netImgId[2]);
		ApiClient.sendRequest("https://api.example/index.php", 86, params, httpListener);
	}
	
	/***
	 * 从相册获取图片
	 */
	private void toSelectPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 11 is matched in onActivityResult.
		startActivityForResult(intent, 11);
	}

	private void uplaodImageFile(File file) {
		// Sends one compressed file as request 21; its response in httpListener drives the next
		// step of the upload chain.
		RequestParams params = ApiClient
				.createParams("Upload_img");
		params.put("token", MyApplication.getInstance()
				.getUser().getToken());
		params.put("type", "image");
		params.put("filename", "image");
		try {
			// Putting the file throws IOException if it cannot be opened; the chain then stops
			// here with no request sent.
			params.put("image", file);
		} catch (IOException e) {
			e.printStackTrace();
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(IdentityLoad2Activity.this,
					"图片上传失败");
			tv_submit.setOnClickListener(IdentityLoad2Activity.this);
			return;
		}
		ApiClient.sendRequest("https://api.example/index.php",
				21, params, httpListener);
	}

	/**
	 * 调用相机拍照，图片保存到指定路径
	 */
	public void ToCamera(Uri exportUri) {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the photo to the given file, so for request 12 the
		// result intent is not read.
		it.putExtra(MediaStore.EXTRA_OUTPUT, exportUri);
		startActivityForResult(it, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonUtils.logDebug("IdentityLoad2Activity", "resultCode="
				+ resultCode + "  requestCode=" + requestCode);
		// -1 is Activity.RESULT_OK, so a cancelled pick or capture leaves the slot untouched.
		if (resultCode != -1)
			return;
		if (requestCode == 11) {
			CommonUtils.logDebug("IdentityLoad2Activity", "选择照片");
			if (resultCode == Activity.RESULT_OK) {// 选取图片返回
				// imagepath:未压缩图片路径
				String imagepath = "";
				// Resolves the gallery content URI to a file path through the MediaStore DATA
				// column; a null or empty cursor, or a null value, leaves no path and the slot is
				// unchanged.
				String[] proj = { MediaStore.Images.Media.DATA };
				Uri uri = data.getData();
				CursorLoader loader = new CursorLoader(this, uri, proj, null,
						null, null);
				// loadInBackground is called directly, so the query runs on the current thread.
				Cursor cursor = loader.loadInBackground();
				if (cursor != null) {
					try {
						if (cursor.moveToFirst())
							imagepath = cursor.getString(cursor
									.getColumnIndex(proj[0]));
					} finally {
						cursor.close();
					}
				}
				if (imagepath != null && imagepath.length() > 0) {
					showImageView(imagepath);
				}
			}
		} else if (requestCode == 12) {
			// The camera result carries no path; it is the URI chosen when the camera was
			// launched, so nowOperaterIndex must still name that slot.
			Uri imageUri = photoSavePaths[nowOperaterIndex];
			CommonUtils.logDebug("IdentityLoad2Activity",
					"拍照imageUri:" + imageUri.toString());
			if (imageUri == null)
				return;
			String path = imageUri.getPath();
			if (StringUtils.isEmpty(path))
				return;
			showImageView(path);
		}
	}

	/***
	 * 上传图片
	 */
	final void beginUpload() {
		// From here only an error path, a failed upload or a failed submission gives the submit
		// button its listener back.
		tv_submit.setOnClickListener(null);
		// A cursor past the last slot (3 for three slots) means every upload succeeded; the upload
		// dialog is closed and submitData opens its own.
		if (nowOperaterIndex >= localImgPath.length) {
			CommonUtils.dismissLoadingDialog();
			submitData();
		}else{
			String path = localImgPath[nowOperaterIndex];
			if(!StringUtils.isEmpty(path)){
				CommonUtils.logDebug("IdentityLoad2Activity", "beginUpload():imgPath="+path);
				// Decodes the selected image and re-encodes it at quality 80 into photo_dir; the
				// compressed copy, not the selected file, is what gets uploaded.
				Bitmap userImageBitmap = BitmapUtils.loadBitmap(path);
				File compressImgFile = BitmapUtils.compressBitmap(userImageBitmap, 80,
						photo_dir, compressImgPath[nowOperaterIndex]);
				uplaodImageFile(compressImgFile);
			}else{
				// A slot with no path is skipped by advancing the cursor, though onClick only
				// starts uploads once all three paths are set.
				nowOperaterIndex++;
				beginUpload();
			}
		}
	}
	
}
