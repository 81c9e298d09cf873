/*
 * Collects two photos for the registration flow, one for slot index_zhiyeImg and one for slot
 * index_identityImg, from the camera or the gallery. It then uploads them one after the other and
 * passes the returned server ids on to the next registration screen. nowOperaterIndex is shared
 * state with two roles. Before upload, image clicks set it so the popup, camera and gallery
 * results fill the right slot. During upload it walks from 0 to 1 as the cursor of a chain where
 * beginUpload and httpListener.onComplete call each other. The next button's listener is removed
 * while uploading and put back on each exit path.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.BottomPopup;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 律师注册流程2
 */
public class LawyerRegister2Activity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back, iv_lawyer, iv_idcard, iv_lawyer_delete,
			iv_idcard_delete;
	TextView next;
	/**
	 * Arrives from the previous screen and is passed on with "zhiyeImgId" and "identityImgId"
	 * added.
	 */
	private HashMap infoMap;// 注册信息，-->下一步
	private BottomPopup selectImgPopupWindow;// 增减图片弹窗

	private final int index_zhiyeImg = 0;
	private final int index_identityImg = 1;
	/**
	 * Before upload, the slot the current photo action fills; during upload, the slot being
	 * uploaded. Its value is always 0 or 1 except when beginUpload finishes.
	 */
	int nowOperaterIndex = 0;
	/**
	 * Indexed by index_zhiyeImg and index_identityImg; null or "" means that slot has no photo
	 * yet.
	 */
	private String[] localImgPath = new String[2];// 本地图片
	/**
	 * Filled by onComplete with the id the server returns for each uploaded slot.
	 */
	String[] netImgId = new String[2];// 服务器上的图片id

	/**
	 * Fixed file URIs the camera writes into, so retaking a photo for a slot overwrites the same
	 * file.
	 */
	private Uri[] photoSavePaths = new Uri[2];// 拍照保存地址
	/**
	 * Bare file names; compressToFile combines them with photo_dir.
	 */
	private String[] compressImgPath = new String[2];// 压缩图片保存的路径名
	private final String photo_dir = AppConfig.externalDir + "/"
			+ "LawyerApp" + "/rizhengImg";// 图片保存目录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored so a camera or gallery result that arrives after the activity is recreated
		// still fills the slot chosen before.
		if (savedInstanceState != null)
			nowOperaterIndex = savedInstanceState.getInt("nowOperaterIndex", 0);
		setContentView(R.layout.lawyer_register2);
		infoMap = (HashMap) getIntent().getSerializableExtra("infoMap");
		if (infoMap == null) {
			CommonUtils.showShortToast(this, "信息错误");
			finish();
		}
		initView();
		// The camera writes into this directory, so it must exist before ToCamera runs; mkdir
		// creates only the last path level.
		File iconsFile = new File(photo_dir);
		if (!iconsFile.exists())
			iconsFile.mkdir();
		photoSavePaths[index_zhiyeImg] = Uri.parse("file://" + photo_dir
				+ "/zhiyeImg.jpg");
		photoSavePaths[index_identityImg] = Uri.parse("file://" + photo_dir
				+ "/identityImg.jpg");
		compressImgPath[index_zhiyeImg] = "compress_zhiyeImg.jpg";
		compressImgPath[index_identityImg] = "compress_identityImg.jpg";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("nowOperaterIndex", nowOperaterIndex);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		iv_lawyer = (ImageView) findViewById(R.id.iv_lawyer);
		iv_idcard = (ImageView) findViewById(R.id.iv_idcard);
		iv_lawyer_delete = (ImageView) findViewById(R.id.iv_lawyer_delete);
		iv_idcard_delete = (ImageView) findViewById(R.id.iv_idcard_delete);
		next = (TextView) findViewById(R.id.next);

		back.setOnClickListener(this);
		iv_lawyer.setOnClickListener(this);
		iv_idcard.setOnClickListener(this);
		iv_lawyer_delete.setOnClickListener(this);
		iv_idcard_delete.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	private void selectImgPwDismiss() {
		if (selectImgPopupWindow != null) {
			selectImgPopupWindow.dismiss();
		}
	}

	private void showDialogImageAdd() {
		if (selectImgPopupWindow == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.popup_photo, null);
			TextView tv_photograph = (TextView) layout
					.findViewById(R.id.tv_photograph);
			TextView tv_gallery = (TextView) layout
					.findViewById(R.id.tv_gallery);
			TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
			tv_photograph.setOnClickListener(this);
			tv_gallery.setOnClickListener(this);
			tv_cancel.setOnClickListener(this);
			// Built once and reused; its three buttons route back to this activity's onClick.
			selectImgPopupWindow = new BottomPopup(this, back, layout);
		}
		selectImgPopupWindow.showPopup();
	}

	private void showImageView(String imagePath) {
		Bitmap mBitmap;
		// Stores the full file path for upload, while the preview only decodes a scaled bitmap
		// sized to 40% of the screen width, e.g. (int)(1080 * 0.4) = 432 on a 1080 px screen.
		localImgPath[nowOperaterIndex] = imagePath;
		if (nowOperaterIndex == index_zhiyeImg) {
			mBitmap = BitmapUtils.decodeScaledFile(imagePath,
					(int) (AppConfig.getScreenWidth(this) * 0.4));
			iv_lawyer.setImageBitmap( mBitmap);
		} else if (nowOperaterIndex == index_identityImg) {
			mBitmap = BitmapUtils.decodeScaledFile(imagePath,
					(int) (AppConfig.getScreenWidth(this) * 0.4));
			iv_idcard.setImageBitmap( mBitmap);
		}
	}

	/**
	 * 去相册选择照片
	 */
	private void toSelectPhoto() {
		Intent photopickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 11 marks the gallery result in onActivityResult.
		startActivityForResult(photopickerIntent, 11);
	}

	/**
	 * 上传图片
	 */
	final void beginUpload() {
		// The index passes the last slot (length 2) only after both ids are stored, so this branch
		// puts them into infoMap, restores the button and opens step 3.
		if (nowOperaterIndex >= localImgPath.length) {// 上传结束
			next.setOnClickListener(this);
			CommonUtils.dismissLoadingDialog();
			infoMap.put("zhiyeImgId", netImgId[index_zhiyeImg]);
			infoMap.put("identityImgId", netImgId[index_identityImg]);
			ActivityLauncher.startLawyerRegister3(this, infoMap);
			return;
		}
		String imagePatnull = localImgPath[nowOperaterIndex];
		// An empty slot is skipped by advancing and recursing; onClick checks that both slots are
		// filled before the chain starts.
		if (!StringUtils.isEmpty(imagePatnull)) {
			CommonUtils.logDebug("AA:", "beginUpload():imgPath=" + imagePatnull);
			Bitmap bm = BitmapUtils.decodeFile(imagePatnull);

			// Uploads a recompressed copy (quality argument 80) written under photo_dir with a
			// fixed name per slot, not the original file.
			File compressFile = BitmapUtils.compressToFile(bm, 80, photo_dir,
					compressImgPath[nowOperaterIndex]);
			uplaodImageFile(compressFile);
		} else {
			nowOperaterIndex++;
			beginUpload();
		}
	}

	/**
	 * 上传图片
	 */
	private void uplaodImageFile(File imageToUpload) {
		// Needs a logged-in user, because the token comes from the current user.
		RequestParams params = ApiClient.createParams("Upload_img");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "image");
		params.put("filename", "image");
		try {
			// put(File) throws FileNotFoundException, a kind of IOException, when the file is
			// missing; the catch ends the chain and re-enables next.
			params.put("image", imageToUpload);
		} catch (IOException e) {
			e.printStackTrace();
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(this, "图片上传失败");
			next.setOnClickListener(this);
			return;
		}
		// Request id 21 is the one onComplete checks for.
		ApiClient.sendRequest("https://lawservice.example/api/chinalawyer/index.php", 21, params,
				httpListener);
	}

	/**
	 * 拍照
	 */
	public void ToCamera(Uri imgUri) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("output", imgUri);
		// "output" is the value of MediaStore.EXTRA_OUTPUT: the camera writes the full image to
		// imgUri and returns no path, so onActivityResult reads it back from photoSavePaths.
		// Request code 12 marks this result.
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonUtils.logDebug("LawyerRegister2Activity", "resultCode="
				+ resultCode + "  requestCode=" + requestCode);
		// Cancelled or failed results are ignored, leaving the slot unchanged.
		if (resultCode == RESULT_OK) {// OK
			if (requestCode == 11) {// 相册选择照片
				CommonUtils.logDebug("LawyerRegister2Activity", "选择照片");
				if (resultCode == RESULT_OK) {
					// Turns the picked content URI into a file path through the DATA column; a
					// null cursor, a missing column or an empty result shows nothing.
					String[] proj = { MediaStore.Images.Media.DATA };
					Uri uriImage = data.getData();
					CursorLoader loader = new CursorLoader(this, uriImage, proj,
							null, null, null);
					Cursor cursor = loader.loadInBackground();
					String image_path = null;
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndex(proj[0]);
						if (column_index >= 0 && cursor.moveToFirst())
							image_path = cursor.getString(column_index);
						cursor.close();
					}
					if (image_path != null && image_path.length() > 0) {
						showImageView(image_path);
					}
				}
			} else if (requestCode == 12) {// 拍照
				Uri imageUri = photoSavePaths[nowOperaterIndex];
				CommonUtils.logDebug("LawyerRegister2Activity", "拍照imageUri:"
						+ imageUri.toString());
				if (imageUri != null) {
					String picpath = imageUri.getPath();
					if (!StringUtils.isEmpty(picpath))
						showImageView(picpath);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.next:
			// Both slots must hold a path before any upload starts.
			if (StringUtils.isEmpty(localImgPath[index_identityImg])
					|| StringUtils.isEmpty(localImgPath[index_zhiyeImg])) {
				CommonUtils.showShortToast(this, "请先上传证件照片");
				return;
			}
			// Detached so repeated taps can't start a second chain; each end path of the upload
			// puts it back.
			next.setOnClickListener(null);
			CommonUtils.showLoadingDialog(this, getString(R.string.wait));
			// Image clicks may have left the index at 1, so upload restarts from the first slot.
			nowOperaterIndex = 0;
			beginUpload();
			break;
		case R.id.tv_cancel:
			selectImgPwDismiss();
			break;
		case R.id.iv_lawyer:// 执业证
			nowOperaterIndex = index_zhiyeImg;
			showDialogImageAdd();
			break;
		case R.id.iv_lawyer_delete:
			// Clears only the local path and preview; the slot counts as empty for the check on
			// next.
			localImgPath[index_zhiyeImg] = "";
			iv_lawyer.setImageResource(R.drawable.lushi_ixon_xiangji);
			break;
		case R.id.iv_idcard:// 身份证
			nowOperaterIndex = index_identityImg;
			showDialogImageAdd();
			break;
		case R.id.iv_idcard_delete:
			localImgPath[index_identityImg] = "";
			iv_idcard.setImageResource(R.drawable.lushi_ixon_xiangji);
			break;
		case R.id.tv_photograph:// 拍照
			// The camera target is the fixed URI of the slot chosen by the last image click.
			ToCamera(photoSavePaths[nowOperaterIndex]);
			selectImgPwDismiss();
			break;
		case R.id.tv_gallery:// 相册选择照片
			toSelectPhoto();
			selectImgPwDismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 上传图片返回
	 */
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onError(Exception e, int requestID) {
			CommonUtils.dismissLoadingDialog();
			next.setOnClickListener(LawyerRegister2Activity.this);
			if (e instanceof ApiUnknownException) {
				DialogUtils.showErrorDialog(LawyerRegister2Activity.this,
						e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(LawyerRegister2Activity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(LawyerRegister2Activity.this,
						getString(R.string.link_fall));
			}
		}

		@Override
		public void onComplete(String result, int requestID) {
			if (requestID == 21) {// 图片上传返回
				CommonUtils.logDebug("LawyerRegister2Activity",
						"UserImageAdd reponse:" + result);
				// A literal "FAIL" is a failure. Otherwise the code expects
				// {"result":"success","data":{"imageid":...}}; a parse error or a missing id
				// leaves imageIds empty and takes the failure branch.
				if (!result.equalsIgnoreCase("FAIL")) {
					String imageIds = "";
					try {
						JSONObject object = new JSONObject(result);
						if (object.optString("result").equals("success")) {
							JSONObject data = object.optJSONObject("data");
							imageIds = data.optString("imageid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!StringUtils.isEmpty(imageIds)) {// 记录id
						// Stores the id for the current slot and moves the chain on to the next
						// slot.
						netImgId[nowOperaterIndex] = imageIds;
						nowOperaterIndex++;
						beginUpload();// 上传下一张
					} else {
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(
								LawyerRegister2Activity.this, "图片上传失败");
						next.setOnClickListener(LawyerRegister2Activity.this);
					}
				} else {
					CommonUtils.showShortToast(LawyerRegister2Activity.this,
							"图片上传失败");
					CommonUtils.dismissLoadingDialog();
					next.setOnClickListener(LawyerRegister2Activity.this);
				}
			}
		}

		public void onCancel() {
		}
	};

}
