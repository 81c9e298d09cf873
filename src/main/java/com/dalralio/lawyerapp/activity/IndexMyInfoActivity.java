/*
 * Shows the signed-in user's profile and lets the user edit and save it. initData fills the views
 * from the application's cached UserInfo. Pickers, popups and edit screens then change only the
 * text views, and saving sends whatever those views hold. The avatar goes through Selectimg, then
 * the camera or gallery, then a crop that rewrites a timestamped cache file held in imageUri; on
 * save that image is uploaded first (tag 21) and the returned path is passed to UpdateInfo (tag
 * 22). Real-name and ID-card edits first ask the server for verification status (tag 86), with
 * intFlag recording which field asked.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.FileUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.widget.BottomPopup;
import com.dalralio.lawyerapp.widget.address.AddressListener;
import com.dalralio.lawyerapp.widget.address.AddressPopup;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexMyInfoActivity extends BaseActivity implements
		AddressListener {

	public static String TAG = "IndexMyInfoActivity";

	/**
	 * Avatar path taken from the upload response's data.path and passed on to UpdateInfo.
	 */
	String headUrl;

	/**
	 * Directory prefix, ending in '/', for the timestamped camera captures and gallery copies.
	 */
	String img_savepath = AppConfig.cacheDir + '/';

	// 照相保存路径

	private String GetimgPathString;
	/**
	 * Full path of the image currently being captured or cropped. It starts empty and is reset to
	 * a new timestamped name before each camera launch and each gallery copy.
	 */
	private String CameraPathTs = "";

	Uri imageUri;

	LinearLayout ll_head;
	BottomPopup HeadDialog;
	BottomPopup SexDialog;

	/**
	 * Set only after a crop result loads as a bitmap. It makes save upload the image before
	 * saving, and makes a successful save return result 101.
	 */
	boolean isImgChange = false;
	/**
	 * Destination folder and name of the compressed copy that is uploaded.
	 */
	String imghead_dir = AppConfig.externalDir + '/' + "LawyerApp";
	String imghead_fileName = "head.jpg";

	private UserInfo userinfo = null;
	private TextView tv_nickname;
	TextView tv_name, tv_info_save, tv_idnum;

	TextView tv_sex;

	private TextView tv_language;
	private TextView tv_city;
	private String languageStr = "";

	private BottomPopup myPwDialog;
	private LinearLayout address;
	private String strAddress = null;
	private String typeAddress = "type1";
	private LinearLayout parent;
	private LinearLayout ll_email;
	private TextView tv_email;

	/**
	 * Parts of the city text split on '-', filled in UpdateInfo.
	 */
	private String[] array = new String[2];
	/**
	 * Which view gets the text when result code 13 returns: 1 is the real name, 2 is the nickname.
	 */
	int whichNameChange = 1;

	/**
	 * Which field asked for the verification check: 1 is the real name, 2 is the ID card; -1 until
	 * a row is tapped.
	 */
	int intFlag = -1;

	private ImageView iv_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index_my_info);

		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		tv_email = (TextView) findViewById(R.id.tv_email);
		address = (LinearLayout) findViewById(R.id.ll_info_address);
		parent = (LinearLayout) findViewById(R.id.ll_bigParent);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		ll_head = (LinearLayout) this.findViewById(R.id.ll_head);
		ll_email = (LinearLayout) findViewById(R.id.ll_info_email);

		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_info_save = (TextView) findViewById(R.id.tv_info_save);
		tv_idnum = (TextView) findViewById(R.id.tv_idnum);
		tv_language = (TextView) findViewById(R.id.tv_language);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_city = (TextView) findViewById(R.id.tv_city);
		ll_head.setOnClickListener(viewOnClick);
		tv_info_save.setOnClickListener(viewOnClick);

	}

	private void initData() {
		// If no user is cached, every view keeps its layout default.
		userinfo = MyApplication.getInstance().getUser();

		if (userinfo != null) {
			int imageSize = getResources().getDimensionPixelOffset(
					R.dimen.my_headimg_wh);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.my_icon_touxiangz)
					.showImageForEmptyUri(R.drawable.my_icon_touxiangz).showImageOnFail(R.drawable.my_icon_touxiangz).cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(10)).build();
			String avatarUrl = ImageOptions.buildImageUrl(
					userinfo.getAvatar(), imageSize, imageSize,
					2);
			ImageLoader.getInstance().displayImage(avatarUrl, iv_img, options);
			// tv_city
			String strcity;
			// The city is stored as "province-city" by set_GetNotice. An empty province therefore
			// gives values such as "-" or "-Shenzhen", and any value starting with '-' is shown
			// blank.
			if (userinfo.getCity().trim().startsWith("-"))
				strcity = "";
			else
				strcity = userinfo.getCity().trim();

			CommonUtils.setTextOrDefault(tv_name, userinfo.getRealName(), "");
			CommonUtils.setTextOrDefault(tv_nickname, userinfo.getNickname(),
					"");
			CommonUtils.setTextOrDefault(tv_idnum,
					userinfo.getIdentityCard(), "");
			CommonUtils.setTextOrDefault(tv_email, userinfo.getEmail(), "");
			CommonUtils.setTextOrDefault(tv_sex, userinfo.getSex(), "");
			CommonUtils.setTextOrDefault(tv_language, userinfo.getLang(), "");
			CommonUtils.setTextOrDefault(tv_city, strcity, "");
		}
	}

	private View.OnClickListener viewOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the head row and the save button use this listener; the head row opens the
			// image source popup.
			if (ll_head.getId() == v.getId()) {
				Selectimg();
			} else if (tv_info_save.getId() == v.getId()) {

				// The save button stays unclickable until one of httpListener's callbacks
				// re-enables it, which blocks double submits while the upload and save run.
				if (isImgChange) {
					tv_info_save.setClickable(false);
					// Reloads the cropped file from imageUri and writes a compressed copy under
					// imghead_dir. That copy, not the crop file, is what gets uploaded.
					File file = BitmapUtils.compressToFile(BitmapUtils
							.loadBitmap(imageUri.getPath(), 200.0F), 60,
							imghead_dir, imghead_fileName);
					uplaodHeadImageFile(file);
				} else {
					// With no new avatar the profile is saved directly; an empty headUrl leaves
					// out the avatar parameter.
					UpdateInfo("");
				}
			}
		}
	};

	/**
	 * The order must match setLanguageView's indexes 0 to 2, and the chosen label itself is sent
	 * as lang.
	 */
	private final String languages[] = {

			"粤语", "普通话", "其他" };

	/**
	 * Handles the rows not wired in initView. The nickname opens its editor at once. The real name
	 * and ID card first set intFlag and check verification status, and their editors open only
	 * from httpListener1.
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		case R.id.ll_info_nickname:

			whichNameChange = 2;
			ActivityLauncher.startEditName(IndexMyInfoActivity.this,
					tv_nickname.getText().toString());
			break;

		case R.id.ll_info_name:
			intFlag = 1;
			checkRenzheng();

			break;
		case R.id.ll_info_idcard:
			intFlag = 2;

			checkRenzheng();

			break;
		case R.id.ll_info_language:

			showSelectLanguageDialog();
			break;

		case R.id.ll_info_sex:
			SelectSex();

			break;
		case R.id.ll_info_address:
			shopAddressPopup();
			break;

		case R.id.ll_info_email:
			ActivityLauncher.startEditEmail(IndexMyInfoActivity.this,
					tv_email.getText().toString());
			break;
		}

	}

	/**
	 * Reuses the photo popup layout with the first two buttons relabelled. The popup is built once
	 * and cached in SexDialog, and a choice only changes tv_sex, which is sent on save.
	 */
	private void SelectSex() {

		if (SexDialog == null) {

			LinearLayout photoLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.popup_photo, null);
			TextView btn1 = (TextView) photoLayout
					.findViewById(R.id.tv_photograph);
			TextView btn2 = (TextView) photoLayout.findViewById(R.id.tv_gallery);
			TextView btn3 = (TextView) photoLayout.findViewById(R.id.tv_cancel);
			btn1.setText("男");
			btn2.setText("女");

			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_sex.setText("男");
					if (SexDialog != null) {
						SexDialog.dismiss();
					}
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_sex.setText("女");

					if (SexDialog != null) {
						SexDialog.dismiss();
					}
				}
			});
			btn3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (SexDialog != null) {
						SexDialog.dismiss();
					}
				}
			});

			SexDialog = new BottomPopup(this, iv_img, photoLayout);
		}
		SexDialog.showPopup();

	}

	/**
	 * Opens the gallery with request code 11; the context must be an Activity because of the cast.
	 */
	public void selectPic(Context context) { // 调用相册

		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		((Activity) context).startActivityForResult(i,
				11);

	}

	public String GetCameraPath() {

		return CameraPathTs;

	}

	public void SetCameraPath(String path) {
		CameraPathTs = path;
	}

	/**
	 * Launches the camera with request code 12, asking it to write to fileUri. The result handler
	 * therefore reads the image from imageUri, not from the returned intent.
	 */
	public void ToCamera(Context context, Uri fileUri) { // 调用拍照

		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		((Activity) context).startActivityForResult(i,
				12);

	}

	/**
	 * Builds the image source popup once and caches it in HeadDialog. It shows the title tip and
	 * divider that the sex popup leaves hidden.
	 */
	protected void Selectimg() {

		if (HeadDialog == null) {

			LinearLayout photoLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.popup_photo, null);

			photoLayout.findViewById(R.id.tv_title_tip1).setVisibility(
					View.VISIBLE);
			photoLayout.findViewById(R.id.view_line1).setVisibility(
					View.VISIBLE);
			TextView btn1 = (TextView) photoLayout
					.findViewById(R.id.tv_photograph);
			TextView btn2 = (TextView) photoLayout.findViewById(R.id.tv_gallery);
			TextView btn3 = (TextView) photoLayout.findViewById(R.id.tv_cancel);

			btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each tap makes a new timestamped file so earlier captures are kept. imageUri
					// must be set before launch, because the camera result crops that URI.
					SetCameraPath(img_savepath + System.currentTimeMillis() + ".jpg");

					imageUri = Uri.parse("file://" + GetCameraPath());

					ToCamera(IndexMyInfoActivity.this, imageUri);

					if (HeadDialog != null) {
						HeadDialog.dismiss();
					}
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					selectPic(IndexMyInfoActivity.this);

					if (HeadDialog != null) {
						HeadDialog.dismiss();
					}
				}
			});
			btn3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (HeadDialog != null) {
						HeadDialog.dismiss();
					}
				}
			});

			HeadDialog = new BottomPopup(this, ll_head, photoLayout);
		}
		HeadDialog.showPopup();

	}

	/**
	 * Builds the language popup once and caches it in myPwDialog; each option writes its label
	 * into tv_language.
	 */
	private void showSelectLanguageDialog() {
		if (myPwDialog == null) {
			LinearLayout photoLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.popup_select_language, null);

			TextView tv_1 = (TextView) photoLayout.findViewById(R.id.tv_1);
			TextView tv_2 = (TextView) photoLayout.findViewById(R.id.tv_2);
			TextView tv_3 = (TextView) photoLayout.findViewById(R.id.tv_3);
			TextView tv_cancel = (TextView) photoLayout
					.findViewById(R.id.tv_cancel);
			tv_1.setText(languages[0]);
			tv_2.setText(languages[1]);
			tv_3.setText(languages[2]);
			tv_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setLanguageView(0);

					myPwDismiss();

				}
			});
			tv_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					setLanguageView(1);

					myPwDismiss();

				}
			});
			tv_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					setLanguageView(2);

					myPwDismiss();

				}
			});
			tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myPwDismiss();
				}
			});
			myPwDialog = new BottomPopup(this, iv_img, photoLayout);

		}
		myPwDialog.showPopup();
	}

	/**
	 * Passing the same URI as data and EXTRA_OUTPUT makes the crop replace the file in place. The
	 * aspect ratio is 1:1, return-data is false so no bitmap comes back in the intent, and the
	 * request code is 10.
	 */
	private void cropImageUri(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("scale", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result codes 13, 14 and 17 come from the edit screens and are checked whatever the
		// request code, each in its own if.
		if (resultCode == 13) { // 修改姓名或昵称
			if (whichNameChange == 1) {
				tv_name.setText(data.getStringExtra("strName"));
			} else {
				tv_nickname.setText(data.getStringExtra("strName"));
			}

		}
		if (resultCode == 14) { // 修改身份证号
			tv_idnum.setText(data.getStringExtra("strIdnum"));
		}

		if (resultCode == 17) { // 修改邮箱
			tv_email.setText(data.getStringExtra("strEmail"));
		}

		// A resultCode of -1 is Activity.RESULT_OK. The cropped file is reloaded and shown with
		// rounded corners, and a null bitmap leaves isImgChange unchanged.
		if ((requestCode == 10) && (resultCode == -1)) { // 如果是剪裁
			CommonUtils.logDebug("myFragment", "剪裁");
			Bitmap b = BitmapUtils.loadBitmap(imageUri.getPath(), 200.0F);
			if (b == null)
				return;
			isImgChange = true;
			int imageSize = getResources().getDimensionPixelOffset(
					R.dimen.userhead_hw);

			iv_img.setImageBitmap(BitmapUtils.roundBitmap(b, 10));

		}

		// The camera already wrote to imageUri, so the file is cropped in place.
		if ((requestCode == 12)
				&& (resultCode == -1)) { // 摄像头
			GetimgPathString = GetCameraPath();

			cropImageUri(imageUri);
		}

		if ((requestCode == 11)
				&& (resultCode == -1) && data != null) { // 图库

			Uri uri = data.getData();
			String path;

			// A URI with an authority is resolved to a file path through the MediaStore DATA
			// column; otherwise its path is used directly as the file path.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				// A null or empty cursor shows the "picture not found" toast and stops before any
				// copy; the empty cursor is closed first.
				if (null == cursor) {

					Toast.makeText(IndexMyInfoActivity.this, "图片没找到", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!cursor.moveToFirst()) {
					cursor.close();
					Toast.makeText(IndexMyInfoActivity.this, "图片没找到", Toast.LENGTH_SHORT).show();
					return;
				}
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
			} else {
				path = uri.getPath();
			}
			GetimgPathString = path;

			// 复制到新路径后再剪裁
			SetCameraPath(img_savepath + System.currentTimeMillis() + ".jpg");

			imageUri = Uri.parse("file://" + GetCameraPath());

			FileUtils.copyFile(path, imageUri.getPath());
			cropImageUri(imageUri);

		}
	}

	/**
	 * Uploads the image under the "image" key with tag 21. An IOException while attaching it is
	 * only logged, and the request is still sent.
	 */
	final void uplaodHeadImageFile(File file) {
		RequestParams params = ApiClient.createParams("Upload_img");
		String token = MyApplication.getInstance().getUser().getToken();
		params.put("token", token);
		params.put("type", "image");
		params.put("filename", "image");
		try {
			params.put("image", file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ApiClient.sendRequest("https://api.service.example/api/index.php", 21,
				params, httpListener);
	}

	/**
	 * Handles tag 21 (upload) and tag 22 (save). Every completion re-enables the save button,
	 * whatever the tag or result.
	 */
	private ApiCallback httpListener = new ApiCallback() {
		@Override
		public void onComplete(String jsonString, int tag) {

			tv_info_save.setClickable(true);
			if (tag == 22) { // 保存资料
				set_GetNotice(jsonString);
			}

			if (tag == 21) { // 上传头像

				try {
					JSONObject body = new JSONObject(jsonString);
					// Only a "success" result continues: the returned path goes onto the cached
					// user and straight into UpdateInfo. Any other result stops here with no
					// message.
					if (body.optString("result").equals("success")) {
						UserInfo user = MyApplication.getInstance().getUser();

						JSONObject dataObj = body.optJSONObject("data");

						headUrl = dataObj.optString("path");
						user.setAvatar(headUrl);
						UpdateInfo(headUrl);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// The two checks are separate, so an ApiUnknownException shows the message dialog and also
		// the link_fall toast from the else branch.
		@Override
		public void onError(Exception error, int tag) {
			tv_info_save.setClickable(true);
			if (error instanceof ApiUnknownException) {
				DialogUtils.showMessage(IndexMyInfoActivity.this,
						error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(IndexMyInfoActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(IndexMyInfoActivity.this,
						getString(R.string.link_fall));
			}
		}

		public void onCancel() {
		}
	};

	final void myPwDismiss() {
		if (myPwDialog != null) {
			myPwDialog.dismiss();
		}
	}

	/**
	 * i must be 0, 1 or 2 to index languages.
	 */
	final void setLanguageView(int i) {
		languageStr = languages[i];

		tv_language.setText(languageStr);
	}

	@Override
	public void setAddress(String addressText, String type) {

		// Only "type1" results update the city, and that is the type shopAddressPopup passes.
		if (type.equals("type1")) {
			tv_city.setText(addressText);
		}
	}

	/**
	 * Builds a new AddressPopup on each call and shows it at the bottom of the root layout.
	 */
	public void shopAddressPopup() {
		AddressPopup addressPopup = new AddressPopup(this, typeAddress);
		addressPopup.showPopup();
		addressPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	/**
	 * Sends the text now in the views, so unsaved picker choices and edit results go out as shown.
	 * headUrl must not be null, and "" means the avatar is unchanged.
	 */
	protected void UpdateInfo(String headUrl) {

		RequestParams params = ApiClient.createParams("PersonData");
		String token = MyApplication.getInstance().getUser().getToken();
		params.put("token", token);
		params.put("realname", tv_name.getText().toString());
		params.put("nickname", tv_nickname.getText().toString());
		params.put("identity_card", tv_idnum.getText().toString()
				);
		params.put("sex", tv_sex.getText().toString());
		params.put("city", tv_city.getText().toString());
		params.put("email", tv_email.getText().toString());
		params.put("lang", tv_language.getText().toString());

		if (!headUrl.equals(""))
			params.put("avatar", headUrl);

		// When the city text is not empty, the "city" parameter set above is replaced by the split
		// parts. "Guangdong-Guangzhou" sends province Guangdong and city Guangzhou, while
		// "Beijing" sends province Beijing and an empty city.
		strAddress = tv_city.getText().toString().trim();

		if (!strAddress.equals("")) {

			array = strAddress.split("-");
			params.put("province", array[0]);
			params.put("city", array.length > 1 ? array[1] : "");
		}

		ApiClient.sendRequest("https://api.service.example/api/index.php",
				22, params, httpListener);
	}

	/**
	 * On success it copies the returned fields onto the cached user and closes the screen; any
	 * other result shows a failure toast. A missing data object throws JSONException, which is
	 * only logged and leaves the screen open.
	 */
	protected void set_GetNotice(String jsonString) {// 处理保存资料的返回结果

		try {

			JSONObject obj = new JSONObject(jsonString);
			if (obj.optString("result").equals("success")) {

				JSONObject jo = obj.getJSONObject("data");
				UserInfo dataObj = MyApplication.getInstance().getUser();

				dataObj.setRealName(jo.optString("realname"));
				dataObj.setNickname(jo.optString("nickname"));
				dataObj.setIdentityCard(jo.optString("identity_card"));
				dataObj.setSex(jo.optString("sex"));

				// Rebuilds the combined "province-city" form that initData splits again, so an
				// empty province is stored as "-city".
				dataObj.setCity(jo.optString("province") + "-"
						+ jo.optString("city"));
				dataObj.setEmail(jo.optString("email"));
				dataObj.setLang(jo.optString("lang"));

				Toast.makeText(IndexMyInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

				// Result 101 is set only when a new avatar was uploaded in this session.
				if (isImgChange) {
					setResult(101);
				}
				finishActivity();

			} else {
				Toast.makeText(IndexMyInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a loading dialog and asks for verification status with tag 86. The reply goes to
	 * httpListener1, and intFlag must be set before this call.
	 */
	private void checkRenzheng() {
		CommonUtils.showLoadingDialog(IndexMyInfoActivity.this,
				getString(R.string.wait));

		RequestParams params = ApiClient.createParams("renzheng");
		String token = MyApplication.getInstance().getUser().getToken();
		params.put("token", token);
		params.put("type", "1");
		ApiClient.sendRequest("https://api.service.example/api/index.php", 86,
				params, httpListener1);

	}

	/**
	 * Handles only tag 86 and always dismisses the loading dialog first.
	 */
	private ApiCallback httpListener1 = new ApiCallback() {
		@Override
		public void onComplete(String jsonString, int tag) {

			switch (tag) {
			case 86: { // 身份认证查询
				CommonUtils.dismissLoadingDialog();

				try {
					JSONObject check_body = new JSONObject(jsonString);
					if (check_body != null) {
						String code = check_body.optString("code");
						// Code "0099", and any code other than "0101" or "0100", opens the editor
						// chosen by intFlag. 1 opens the real-name editor and sets whichNameChange
						// back to 1; any other value opens the ID-card editor.
						if (code.equals("0099")) {

							if (intFlag == 1) {
								whichNameChange = 1;
								ActivityLauncher.startEditName(
										IndexMyInfoActivity.this,
										tv_name.getText().toString());

							} else {
								ActivityLauncher.startEditIdCard(
										IndexMyInfoActivity.this,
										tv_idnum.getText().toString());

							}
						} else {
							// "0101" and "0100" block the edit with a toast naming the field.
							// Their texts say the identity is already verified or still under
							// review.
							if (code.equals("0101")) {

								if (intFlag == 1) {

									CommonUtils
											.showShortToast(
													IndexMyInfoActivity.this,
													"已通过身份认证，不能修改真实姓名");

								} else {
									CommonUtils
											.showShortToast(
													IndexMyInfoActivity.this,
													"已通过身份认证，不能修改身份号");

								}
							} else if (code.equals("0100")) {
								if (intFlag == 1) {

									CommonUtils
											.showShortToast(
													IndexMyInfoActivity.this,
													"身份认证审核中，不能修改真实姓名");
								} else {

									CommonUtils
											.showShortToast(
													IndexMyInfoActivity.this,
													"身份认证审核中，不能修改身份号");
								}
							} else {
								if (intFlag == 1) {

									whichNameChange = 1;
									ActivityLauncher.startEditName(
											IndexMyInfoActivity.this, tv_name
													.getText().toString());

								} else {
									ActivityLauncher.startEditIdCard(
											IndexMyInfoActivity.this,
											tv_idnum.getText().toString());

								}

							}
						}

					}
				} catch (JSONException e) {
					// An unparsable reply shows the link_fall toast; the loading dialog was
					// already dismissed above.
					e.printStackTrace();
					CommonUtils.showShortToast(IndexMyInfoActivity.this,
							getString(R.string.link_fall));
				}
				break;
			}
			default:
				break;
			}
		}

		@Override
		public void onError(Exception error, int tag) {
			switch (tag) {
			// Dismisses the loading dialog before the same error messages that httpListener shows.
			case 86: {
				CommonUtils.dismissLoadingDialog();
				break;
			}

			default:
				break;
			}
			if (error instanceof ApiUnknownException) {
				DialogUtils.showMessage(IndexMyInfoActivity.this,
						error.getMessage());
			}
			if (error instanceof ApiErrorException) {
				CommonUtils.showShortToast(IndexMyInfoActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(IndexMyInfoActivity.this,
						getString(R.string.link_fall));
			}
		}

		public void onCancel() {
		}
	};
}
