/*
 * Screen for editing the signed-in lawyer's profile. initData fills the text views from the cached
 * UserInfo, and users change them through bottom popups, AddressPopup (answered through
 * setAddress) and other activities whose results come back in onActivityResult. A new avatar moves
 * through shared state: imageUri is set before the camera or crop starts, the crop writes into
 * that file, and isImgChange marks it for upload. Saving either uploads the avatar (request 21)
 * and then chains into UpdateInfo, or calls UpdateInfo at once (request 23). httpListener sends
 * both responses on, and a successful update writes the server's values back into UserInfo and
 * closes the screen.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class IndexLawyerInfoActivity extends BaseActivity implements OnClickListener, AddressListener {
	/**
	 * File URI of the working avatar image. The camera writes it, the crop overwrites it in place,
	 * and saving decodes it again, so every step in the chain must use the same value.
	 */
	Uri imageUri;
	/**
	 * Directory prefix for the timestamped working JPEG files made for each camera shot or gallery
	 * copy.
	 */
	String img_savepath = AppConfig.cacheDir + "/";
	private String GetimgPathString;
	private String CameraPathTs = "";
	/**
	 * Becomes true only after a crop result decodes to a bitmap; it decides whether saving uploads
	 * an image first.
	 */
	private boolean isImgChange = false;
	
    BottomPopup HeadDialog;
	private ImageView back;
	TextView tv_info_save;
	private ImageView iv_img;
	private TextView tv_nickname, tv_city, tv_work_city, tv_language, tv_study, tv_phone, tv_bond;
	private UserInfo userinfo = null;
	private BottomPopup myPwDialog, myStudyDialog;
	/**
	 * fieldStr is sent as skilled_in. It starts as the stored value and is replaced when the field
	 * screen returns result code 7.
	 */
	private String languageStr = "", studyStr = "", fieldStr = "";
	
	/**
	 * Local folder for the compressed avatar that is uploaded; every save writes the same file
	 * name there, replacing the last one.
	 */
	private String imghead_dir = AppConfig.externalDir + "/" + "LawyerApp";

	private String imghead_fileName = "head.jpg";
	
	String headUrl;
	private String strAddress = null;
	
	/**
	 * Type tag for the home-city popup; setAddress sends "type1" to tv_city and any other tag to
	 * tv_work_city.
	 */
	private String typeAddress = "type1";

	private String[] array = new String[2];
	private String[] array2 = new String[3];
	private String strServiceAddress = null;

    /**
     * One callback serves both the avatar upload (id 21) and the profile update (id 23), so each
     * branch first re-enables the save button that the click disabled.
     */
    private ApiCallback httpListener = new ApiCallback() {

        @Override
        public void onError(Exception e,int requestId) {
        	tv_info_save.setClickable(true);
            // These are two separate checks, so an ApiUnknownException shows the error dialog and
            // then also reaches the else branch's link_fall toast; only ApiErrorException gives
            // the not_network toast.
            if (e instanceof ApiUnknownException) {
                DialogUtils.showErrorDialog(IndexLawyerInfoActivity.this, e.getMessage());
            }
            if(e instanceof ApiErrorException){
            	CommonUtils.showShortToast(IndexLawyerInfoActivity.this,getString(R.string.not_network));
            }else{ 
            	CommonUtils.showShortToast(IndexLawyerInfoActivity.this,getString(R.string.link_fall));
            }
        }

        @Override
        public void onComplete(String msg, int requestId) {
        	tv_info_save.setClickable(true);
        	// Profile update response: set_GetNotice stores the server's values and closes the
        	// screen on success.
        	if(requestId == 23){
        		set_GetNotice(msg);
        	}
        	// Avatar upload response: the returned path goes into the cached user's avatar before
        	// the profile update is sent, then UpdateInfo sends it as the avatar field.
        	if(requestId == 21){
        		try {
        			JSONObject json = new JSONObject(msg);
        			if (json.optString("result").equals("success")) {
        				UserInfo userinfo = MyApplication.getInstance().getUser();
        				
        				JSONObject object = json.optJSONObject("data");
        				headUrl = object.optString("path");
        				userinfo.setAvatar(headUrl);
        				
        				UpdateInfo(headUrl);
        			} else {
        				Toast.makeText(IndexLawyerInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        			}
        		} catch (JSONException e1) {
        			e1.printStackTrace();
        			Toast.makeText(IndexLawyerInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
        		}
        	}
        }

        public void onCancel() {
            
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// The nickname, phone and field editors are matched by result code alone, not by request
    	// code.
    	if(resultCode == 41){

			String strNickname = data.getStringExtra("strNickname");
			tv_nickname.setText(strNickname);
        }
    	if(resultCode == 18){

			String strPhone = data.getStringExtra("strPhone");
			tv_phone.setText(strPhone);
    	}
    	if(resultCode == 7){
    		
    		fieldStr = data.getStringExtra("strField");
    	}
    	// Crop result. Only an OK result is used. The outcome is read from the file at imageUri,
    	// because the crop writes there with return-data off. If decoding gives null, the method
    	// returns and isImgChange keeps its old value.
    	if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
    		CommonUtils.logDebug("myFragment", "剪裁");
    		Bitmap bmpImg = BitmapUtils.decodeSampledBitmap(imageUri.getPath(), 200.0F);
    		if(bmpImg == null){
    			return;
    		}
    		isImgChange = true;
    		bmpImg = BitmapUtils.roundCorners(bmpImg, 10);
    		iv_img.setImageBitmap(bmpImg);
    	}
		// The camera has already written the photo to imageUri through EXTRA_OUTPUT, so the crop
		// runs on that same file.
		if (requestCode == 12) {
			
			if (resultCode == Activity.RESULT_OK) {
				
				GetimgPathString = GetCameraPath();
				cropImageUri(imageUri);
			}
		}
		// Gallery pick: the picked image is resolved to a file path and copied into a new working
		// file, so the crop overwrites the copy and not the picked file.
		if (requestCode == 11) {
			
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				String imgPath;
				
				// A content URI has an authority and is resolved through the MediaStore DATA
				// column; a URI with an empty authority is taken as a plain file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (!cursor.moveToFirst() || columnIndex < 0) {
						cursor.close();
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					imgPath = cursor.getString(columnIndex);
					cursor.close();
				} else {
					imgPath = uri.getPath();
				}
				
				GetimgPathString = imgPath;
				// A fresh timestamped path gives this pick its own working file, and imageUri must
				// point at it before the copy and the crop.
				SetCameraPath(img_savepath + System.currentTimeMillis() + ".jpg");
				imageUri = Uri.parse("file://" + GetCameraPath());
				FileUtils.copyFile(imgPath, imageUri.getPath());
				cropImageUri(imageUri);
			}
		}
	}

    @Override
    public void onClick(View v) {
    switch (v.getId()){
    case R.id.iv_back:
    	finishActivity();
    	break;
    // Save: with a changed avatar the cropped file is decoded at sample size 200, compressed at
    // quality 60 into imghead_dir/head.jpg and uploaded, and the button stays disabled until a
    // callback. Otherwise the profile is sent with an empty avatar, so no avatar field is added.
    case R.id.tv_info_save:
    	if (isImgChange) {
    		tv_info_save.setClickable(false);
    		Bitmap bmpImg = BitmapUtils.decodeSampledBitmap(imageUri.getPath(), 200.0F);
    		File imgFile = BitmapUtils.saveCompressedImage(bmpImg, 60, imghead_dir, imghead_fileName);
    		uplaodHeadImageFile(imgFile);
    	} else {
    		UpdateInfo("");
    	}
    	
    	break;
    }

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_my_lawyer_info);

        // Views must be looked up before initListener attaches to them and before initData writes
        // into them.
        initView();
        initListener();
        initData();
    }
    private void initView() {
    	back = (ImageView) findViewById(R.id.iv_back);
    	tv_info_save = (TextView) findViewById(R.id.tv_info_save);
    	iv_img = (ImageView) findViewById(R.id.iv_img);
    	tv_nickname = (TextView) findViewById(R.id.tv_nickname);
    	tv_city = (TextView) findViewById(R.id.tv_city);
    	tv_work_city = (TextView) findViewById(R.id.tv_work_city);
    	tv_language = (TextView) findViewById(R.id.tv_language);
    	tv_study = (TextView) findViewById(R.id.tv_study);
    	tv_phone = (TextView) findViewById(R.id.tv_phone);
    	tv_bond = (TextView) findViewById(R.id.tv_bond);
    }
    
    private void initListener() {
   		back.setOnClickListener(this);
   		tv_info_save.setOnClickListener(this);
    }
    
	private void initData() {
		userinfo = MyApplication.getInstance().getUser();
		
		// With no cached user, every field stays empty and fieldStr keeps "".
		if (userinfo != null) {
			int sizeimg = getResources().getDimensionPixelOffset(R.dimen.my_headimg_wh);
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.my_icon_touxiangz)
					.showImageForEmptyUri(R.drawable.my_icon_touxiangz).showImageOnFail(R.drawable.my_icon_touxiangz)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(10))
					.build();
			
			String avatarUrl = userinfo.getAvatar();
			// Asks for a square thumbnail of the avatar, sized by the my_headimg_wh dimension on
			// both sides.
			String thumbnailAvatarUrl = ImageOptions.buildImageUrl(avatarUrl, sizeimg, sizeimg, 2);
			ImageLoader.getInstance().displayImage(thumbnailAvatarUrl, iv_img, options);
			
			//添加默认值
			String city = userinfo.getCity().trim().startsWith("-") ? "" : userinfo.getCity().trim();
			// Stored locations are "-"-joined, and a leading "-" means an empty province. So "-"
			// or "--" (empty parts joined by set_GetNotice) shows as blank, not as stray dashes.
			String serviceCity = userinfo.getServiceCity().trim().startsWith("-") ? "" : userinfo.getServiceCity().trim();
			
			CommonUtils.setTextOrDefault(tv_nickname, userinfo.getNickname(), "");
			CommonUtils.setTextOrDefault(tv_city, city, "");
			CommonUtils.setTextOrDefault(tv_work_city, serviceCity, "");
			CommonUtils.setTextOrDefault(tv_language, userinfo.getSkilledLang(), "");
			CommonUtils.setTextOrDefault(tv_study, userinfo.getAcademic(), "");
			CommonUtils.setTextOrDefault(tv_phone, userinfo.getPhone(), "");
			CommonUtils.setTextOrDefault(tv_bond, userinfo.getBond() + "元", "0.00元");
			
			// Seeds fieldStr so a save without visiting the field screen resends the current
			// skills.
			fieldStr = userinfo.getSkilledIn();
		}
	}
    /**
     * Routes the profile rows by view id. The nickname and phone editors get the text now shown,
     * and their edits come back through onActivityResult.
     */
    public void viewClick(View v) {
        switch (v.getId()) {
        case R.id.ll_info_head:
        	Selectimg();
        	break;
        case R.id.ll_info_nickname:		//昵称
        	ActivityLauncher.startEditNickname(IndexLawyerInfoActivity.this, tv_nickname.getText().toString());
        	break;
		case R.id.ll_info_language:
			showSelectLanguageDialog();
			break;
		case R.id.ll_info_address:
			shopCityPopup();
			break;
		case R.id.ll_info_ziyuan:
			ActivityLauncher.startQualityInformation(IndexLawyerInfoActivity.this);
			break;
		case R.id.tv_info_certificate:
			ActivityLauncher.startMyCertificate(IndexLawyerInfoActivity.this);
			break;
		case R.id.ll_info_study:
			showSelectStudyDialog();
			break;
		case R.id.ll_info_phone:
			ActivityLauncher.startEditPhone(IndexLawyerInfoActivity.this, tv_phone.getText().toString());
			break;
		case R.id.ll_info_work_address:
			shopWorkCityPopup();
			break;
		case R.id.ll_info_goodat:
			ActivityLauncher.startGoodField(IndexLawyerInfoActivity.this, fieldStr);
			break;
        default:
        	break;
        }
    }
    /**
     * Home-city picker; the choice comes back through setAddress with typeAddress.
     */
    public void shopCityPopup(){
    	AddressPopup popup = new AddressPopup(IndexLawyerInfoActivity.this,typeAddress);
    	popup.showPopup();
     	popup.showAtLocation(iv_img, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
    }
    /**
     * Service-city picker; "type2" makes setAddress fill tv_work_city.
     */
    public void shopWorkCityPopup(){
    	
    	final AddressPopup popup = new AddressPopup(IndexLawyerInfoActivity.this,"type2");
    	popup.showPopup();
     	popup.showAtLocation(iv_img, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
    }

    /**
     * Dismisses both the language and the study popups, so the shared handlers close whichever one
     * is open.
     */
    final void myPwDismiss() {
		if (myStudyDialog != null) {
			myStudyDialog.dismiss();
		}
		if (myPwDialog != null) {
			myPwDialog.dismiss();
		}
	}

	/**
	 * position must be 0 to 2, the indexes of languages; the three rows pass exactly those.
	 */
	final void setLanguageView(int position) {
		languageStr = languages[position];
		tv_language.setText(languageStr);
	}
	private final String[] languages = { "粤语",  "普通话", "其他" };

	/**
	 * The popup is built once and reused; later calls only show it again, so the labels and
	 * listeners are set a single time.
	 */
	private void showSelectLanguageDialog() {
		if (myPwDialog == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_select_language, null);
			final TextView tvLanguageFirst = (TextView) layout.findViewById(R.id.tv_1);
			final TextView tvLanguageSec = (TextView) layout.findViewById(R.id.tv_2);
			final TextView  tvLanguageThird = (TextView) layout.findViewById(R.id.tv_3);
			final TextView  tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);

			tvLanguageFirst.setText(languages[0]);
			tvLanguageSec.setText(languages[1]);
			tvLanguageThird.setText(languages[2]);

			tvLanguageFirst.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setLanguageView(0);
					myPwDismiss();
				}
			});
			
			tvLanguageSec.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setLanguageView(1);
					myPwDismiss();
				}
			});
			
			tvLanguageThird.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setLanguageView(2);
					myPwDismiss();
				}
			});
			
			
			tvCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myPwDismiss();

				}
			});
			myPwDialog = new BottomPopup(IndexLawyerInfoActivity.this, back, layout);
		}
		myPwDialog.showPopup();
	}
	
	final void setStudyView(int position) {
		studyStr = study[position];
		tv_study.setText(studyStr);
	}
	private final String[] study = { "本科", "硕士", "博士" };

	/**
	 * Reuses the language layout with the three study labels; built once and anchored on iv_img.
	 */
	private void showSelectStudyDialog() {
		if (myStudyDialog == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_select_language, null);
			final TextView myStudyDialogFirst = (TextView) layout.findViewById(R.id.tv_1);
			final TextView myStudyDialogSec = (TextView) layout.findViewById(R.id.tv_2);
			final TextView  myStudyDialogThird = (TextView) layout.findViewById(R.id.tv_3);
			final TextView  tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
			
			myStudyDialogFirst.setText(study[0]);
			myStudyDialogSec.setText(study[1]);
			myStudyDialogThird.setText(study[2]);
			
			myStudyDialogFirst.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setStudyView(0);
					myPwDismiss();
				}
			});
			
			myStudyDialogSec.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setStudyView(1);
					myPwDismiss();
				}
			});
			
			myStudyDialogThird.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setStudyView(2);
					myPwDismiss();
				}
			});
			
			
			tvCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myPwDismiss();

				}
			});
			myStudyDialog = new BottomPopup(IndexLawyerInfoActivity.this, iv_img, layout);
		}
		myStudyDialog.showPopup();
	}
	
	/**
	 * Multipart upload of the compressed avatar. If the file can't be added, the IOException is
	 * printed and the request still goes out without it. Id 21 sends the reply to the upload
	 * branch of httpListener.
	 */
	private void uplaodHeadImageFile(File imgFile) {
        RequestParams requestParams = ApiClient.createParams("Upload_img");
        requestParams.put("token",MyApplication.getInstance().getUser().getToken());
        requestParams.put("type","image");
        requestParams.put("filename","image");
        try {
            requestParams.put("image", imgFile);
          } catch (IOException e) {
            e.printStackTrace();
          }

        ApiClient.sendRequest("https://service.example/api/chinalawyer/index.php", 21, requestParams, httpListener);
	}
	/**
	 * 获取图片SD路径
	 */
	public String GetCameraPath() {
		return CameraPathTs;
	}

	public void SetCameraPath(String path) {
		CameraPathTs = path;
	}
    
	/**
	 * Avatar source chooser. The camera option makes a new timestamped working path and imageUri
	 * before launching the camera; the gallery option sets them later in onActivityResult, once
	 * the pick is known.
	 */
	protected void Selectimg() {
		if (HeadDialog == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_photo, null);
			layout.findViewById(R.id.tv_title_tip1).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.view_line1).setVisibility(View.VISIBLE);
			final TextView tvTakePhoto = (TextView) layout
					.findViewById(R.id.tv_photograph);
			final TextView tvGallery = (TextView) layout.findViewById(R.id.tv_gallery);
			final TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);

			tvTakePhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					SetCameraPath(img_savepath + System.currentTimeMillis() + ".jpg");
					imageUri = Uri.parse("file://" + GetCameraPath());
					ToCamera(IndexLawyerInfoActivity.this, imageUri);
					if (HeadDialog != null)
						HeadDialog.dismiss();
				}
			});
			
			tvGallery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectPic(IndexLawyerInfoActivity.this);
					if (HeadDialog != null)
						HeadDialog.dismiss();
				}
			});
			
			tvCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (HeadDialog != null)
						HeadDialog.dismiss();

				}
			});

			HeadDialog = new BottomPopup(IndexLawyerInfoActivity.this,tv_info_save, layout);
		}

		HeadDialog.showPopup();
	}
	
	/**
	 * Builds the profile from the text views as shown, so the values picked in popups and editors
	 * are sent without being stored locally first. headUrl is "" when no avatar was uploaded.
	 */
	protected void UpdateInfo(String headUrl) {
        RequestParams requestParams = ApiClient.createParams("LawyerData");
		requestParams.put("token",MyApplication.getInstance().getUser().getToken());
		requestParams.put("nickname",tv_nickname.getText().toString());
		requestParams.put("city",tv_city.getText().toString());
		requestParams.put("service_city",tv_work_city.getText().toString());
		requestParams.put("skilled_lang",tv_language.getText().toString());
		requestParams.put("academic",tv_study.getText().toString());
		requestParams.put("phone",tv_phone.getText().toString());
		requestParams.put("skilled_in",fieldStr);
		if(!headUrl.equals("")){
			requestParams.put("avatar",headUrl);
		}
		
		// A non-empty home city "A-B" splits into province A and city B, and this city replaces
		// the full text put above. The -1 limit keeps trailing empties, so "A-" gives an empty
		// city.
		strAddress = tv_city.getText().toString().trim();
		
		if(!strAddress.equals("")){
			array = strAddress.split("-", -1);
			requestParams.put("province",array[0]);
			requestParams.put("city",array[1]);
		}
		
		strServiceAddress = tv_work_city.getText().toString().trim();
		// A non-empty tv_work_city holds "-"-separated province and city, then the area where one was
		// chosen (the service city picker gives province and city only).
		if(!strServiceAddress.equals("")){
			array2 = strServiceAddress.split("-", -1);
			requestParams.put("service_province",array2[0]);
			requestParams.put("service_city",array2[1]);
			requestParams.put("service_area",array2.length > 2 ? array2[2] : "");
		}

        // Id 23 sends the reply to set_GetNotice.
        ApiClient.sendRequest("https://service.example/api/chinalawyer/index.php", 23, requestParams, httpListener);
          
	}
    
    /**
     * 选择了照片后，对照片进行剪切
     */
    private void cropImageUri(Uri oldUri) {
    	// Square (1:1) crop written back to the same URI with return-data off, so request 10 in
    	// onActivityResult reads the result from the file and not from the intent.
    	Intent intent = new Intent("com.android.camera.action.CROP");
    	intent.setDataAndType(oldUri, "image/*");
    	intent.putExtra("crop", "true");
    	intent.putExtra("aspectX", 1);// 输出是X方向的比例
    	intent.putExtra("aspectY", 1);
    	intent.putExtra("scale", false);
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, oldUri);
    	intent.putExtra("return-data", false);
    	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    	intent.putExtra("noFaceDetection", true); // no face detection
    	startActivityForResult(intent, 10);
    }
    
	/**
	 * context must be an Activity, because of the cast. The camera saves the full image to the
	 * given URI, and the result returns as request 12.
	 */
	public void ToCamera(Context context, Uri Uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri);
		((Activity) context).startActivityForResult(intent,
				12);
	}
	
    /**
     * Opens the external image picker; the chosen URI returns as request 11.
     */
    public void selectPic(Context context) {
		Intent innerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		((Activity) context).startActivityForResult(innerIntent,
				11);
	}
    
	@Override
	public void setAddress(String strAddress, String typeAddress) {
		if(typeAddress.equals("type1")){
			tv_city.setText(strAddress);
		}else{
			tv_work_city.setText(strAddress);
		}
	}
    /**
	 * json解析
	 */
	protected void set_GetNotice(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			if (json.optString("result").equals("success")) {
				
				// getJSONObject throws when data is missing. The catch then shows the failure
				// toast and the screen stays open.
				JSONObject jsonObject = json.getJSONObject("data");
				
				// Updates the shared UserInfo held by MyApplication, so other screens reading it
				// see the new values after this one closes.
				UserInfo userinfo = MyApplication.getInstance().getUser();
				
				userinfo.setNickname(jsonObject.optString("nickname"));
				userinfo.setCity(jsonObject.optString("province") + "-" + jsonObject.optString("city"));
				userinfo.setServiceCity(jsonObject.optString("service_province") + "-" + jsonObject.optString("service_city") + "-" + jsonObject.optString("service_area"));
				userinfo.setSkilledLang(jsonObject.optString("skilled_lang"));
				userinfo.setPhone(jsonObject.optString("phone"));
				userinfo.setAcademic(jsonObject.optString("academic"));
				userinfo.setSkilledIn(jsonObject.optString("skilled_in"));
				
				Toast.makeText(IndexLawyerInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finishActivity();
			}else{
				Toast.makeText(IndexLawyerInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(IndexLawyerInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
