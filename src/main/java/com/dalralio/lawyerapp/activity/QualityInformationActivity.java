/*
 * Activity screen where a lawyer enters a real name, ID card number, practice certificate number
 * and practice body, and attaches photos of the ID card and the certificate. On creation it asks
 * the server for the current certification status and fills the fields and images from the stored
 * user. Tapping an image row selects that slot in nowOperaterIndex, and the camera or gallery
 * result fills the slot through onActivityResult. On commit, valid input is either submitted at
 * once or each picked image is first uploaded in slot order, one request at a time, with
 * httpListener advancing the slot and finally calling authenticate("change"). Every server reply
 * arrives through the single httpListener and is told apart by its request code.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.BottomPopup;
import com.dalralio.lawyerapp.widget.LoadTipView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** 资质认证 - 实名信息界面
 */
public class QualityInformationActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "QualityInformationActivity";
	private EditText et_name;
	private EditText et_idcard;
	private EditText et_work_id;
	private EditText et_company;
	private ImageView back;
	private TextView commit;
	private ImageView iv_idcard;
	private ImageView iv_work_id;
	private LinearLayout parent;
    private LoadTipView loadView;
    private BottomPopup selectImgPopupWindow;
    private LinearLayout ll_identity;
    TextView state;
    private LinearLayout ll_pract;
	
    /**
     * Slot index shared by all the two-element arrays below, so every array keeps the ID card in
     * slot 0 and the certificate in slot 1.
     */
    private final int index_identityImg = 0;//身份证的索引
    private final int index_zhiyeImg = 1;//执证的索引
    
    /**
     * Slot currently being picked or uploaded. Row taps set it, commit resets it to 0, and both
     * beginUpload (skipping an empty slot) and a successful upload reply advance it.
     */
    int nowOperaterIndex = 0;
    /**
     * Path of the image picked in this session for each slot. An empty entry means that slot keeps
     * the image the server already has.
     */
    private String[] localImgPath = new String[2];//列表顺序不能改变
    /**
     * Image URL returned by the upload reply ("path") for each slot.
     */
    String[] urlImgPath = new String[2];//列表顺序不能改变
    /**
     * Image id returned by the upload reply ("imageid") for each slot. authenticate sends these
     * ids.
     */
    String[] netImgId = new String[2];// 网络上传图片的Id
    /**
     * Camera output target for each slot. initData builds these as file URIs under photo_dir.
     */
    private Uri[] photoSavePaths=new Uri[2];
    /**
     * File names used for the compressed copies that beginUpload writes into photo_dir before
     * uploading.
     */
    private String[] compressImgPath = new String[2];
    private final String photo_dir = AppConfig.externalDir + "/" + "LawyerApp"+"/rizhengImg";
    
    UserInfo info;
    String name;
    String idCard;
    String idLawer;
    String lawyerCompany;
    UserInfo userinfo = null;// 这里是界面的实体化
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quality_information);
		initView();
		initListener();
		// The status request is asynchronous, and its reply only sets the state text. initData
		// runs synchronously, so the loading view shown here is hidden again at the end of
		// initData.
		authenticateState();
		loadView.showLoading();
		initData();
	}
	
	private void initView(){
		info=MyApplication.getInstance().getUser();
		back=(ImageView) findViewById(R.id.iv_back);
		state=(TextView) findViewById(R.id.state);
		commit=(TextView) findViewById(R.id.commit);
		et_name=(EditText) findViewById(R.id.name);
		et_idcard=(EditText) findViewById(R.id.idcard);
		et_work_id=(EditText) findViewById(R.id.work_id);
		et_company=(EditText) findViewById(R.id.company_name);
		iv_idcard=(ImageView) findViewById(R.id.iv_idcard);
		iv_work_id=(ImageView) findViewById(R.id.iv_work_id);
		parent=(LinearLayout) findViewById(R.id.parent);
		
		ll_pract=(LinearLayout) findViewById(R.id.ll_pract);
		ll_identity=(LinearLayout) findViewById(R.id.ll_identity);
        loadView = (LoadTipView) findViewById(R.id.loadView);
        loadView.setCanLoadAgain(false);
        loadView.setEmptyCanPullRefresh(false);
        loadView.setRelevanceView(parent);
	}

	private void initListener(){
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		ll_identity.setOnClickListener(this);
		ll_pract.setOnClickListener(this);
	}
	
	private void initData(){
		userinfo = MyApplication.getInstance().getUser();

		// The slot size in pixels is passed to buildImageUrl so the server returns an image sized
		// for the view.
		int width = getResources().getDimensionPixelOffset(R.dimen.quality_img_w);
		int height = getResources().getDimensionPixelOffset(R.dimen.quality_img_h);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.my_icon_touxiangz)
		.showImageForEmptyUri(R.drawable.my_icon_touxiangz).showImageOnFail(R.drawable.my_icon_touxiangz)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		String url1=ImageOptions.buildImageUrl(userinfo.getIdCardImage(), width,height,2);
		ImageLoader.getInstance().displayImage(url1, iv_idcard, options);
		String url2=ImageOptions.buildImageUrl(userinfo.getLicenseImage(), width,height,2);
		ImageLoader.getInstance().displayImage(url2, iv_work_id, options);
		
        CommonUtils.setTextOrDefault(et_name, userinfo.getName(),"");
        CommonUtils.setTextOrDefault(et_idcard, userinfo.getIdCard(),"");
        CommonUtils.setTextOrDefault(et_work_id, userinfo.getPractNo(),"");
        CommonUtils.setTextOrDefault(et_company, userinfo.getPractBodies(),"");
        loadView.hide();
        
        // This directory holds both camera output and compressed copies. mkdir creates only the
        // last directory level, so the parent must already exist.
        File filePath = new File(photo_dir);
        // 照片的存放名字
        if(!filePath.exists())
        	filePath.mkdir();
        // The file name is fixed for each slot, so a new photo for a slot overwrites the previous
        // one.
        photoSavePaths[index_identityImg]=Uri.parse("file://"+photo_dir + "/" + "identityImg"+".jpg");
        photoSavePaths[index_zhiyeImg]=Uri.parse("file://"+photo_dir + "/" + "zhiyeImg"+".jpg");
       
        compressImgPath[index_identityImg] = "compress_"+"identityImg"+".png";//身份证压缩图片
        compressImgPath[index_zhiyeImg] = "compress_"+"zhiyeImg"+".png";//执业证压缩图片
		
	}
	
    /**
     * Uploads the image in slot nowOperaterIndex, or skips an empty slot by advancing the index
     * and recursing. For example, with localImgPath = {null, path}, slot 0 is skipped, and slot 1
     * is loaded, compressed at quality 80 into photo_dir and uploaded. Once the index reaches 2
     * this does nothing. The check for all slots being finished is made in the upload reply
     * handler, not here.
     */
    final void beginUpload(){
    	if(nowOperaterIndex<localImgPath.length){
    		String imagePath = localImgPath[nowOperaterIndex];
    		CommonUtils.logDebug(TAG, "2 --- 11=="+imagePath);
    		
    		if (StringUtils.isEmpty(imagePath)) {
    			CommonUtils.logDebug(TAG, "2 --- 33=="+compressImgPath[nowOperaterIndex]);
    			++nowOperaterIndex;
    			beginUpload();
    			return;
    		}
    		
    		CommonUtils.logDebug("AA:", "beginUpload():imgPath="+imagePath);
    		
    		Bitmap bitmap = BitmapUtils.loadBitmap(imagePath);
    		CommonUtils.logDebug(TAG, "2 --- 22=="+compressImgPath[nowOperaterIndex]);
    		
    		File f = BitmapUtils.compressAndSave( bitmap , 80 , photo_dir, compressImgPath[nowOperaterIndex] );
    		uplaodImageFile( f );
    	}
    }
    
    
	/**
	 * Stores the trimmed inputs in fields that authenticate and the submit reply read later, so
	 * this must run before authenticate. Checks run in order, and only the first failure is shown
	 * as a toast. The certificate number must be exactly 17 characters long.
	 */
	private boolean checkInput(){
		name=et_name.getText().toString().trim();
		idCard=et_idcard.getText().toString().trim();
		idLawer=et_work_id.getText().toString().trim();
		lawyerCompany=et_company.getText().toString().trim();
		if(StringUtils.isEmpty(name)){
			CommonUtils.showShortToast(QualityInformationActivity.this, "真实姓名不能为空");
		}else if(!StringUtils.isValidIdCard(idCard)){
			CommonUtils.showShortToast(QualityInformationActivity.this, "身份证格式错误");
		}else if(StringUtils.isEmpty(idLawer) || idLawer.length()!=17){
			CommonUtils.showShortToast(QualityInformationActivity.this, "律师证格式错误");
		}else if(StringUtils.isEmpty(lawyerCompany)){
			CommonUtils.showShortToast(QualityInformationActivity.this, "执业机构不能为空");
		}else{
			return true;
		}
		return false;
	}
    
	  
    
    
	/**
	 * Request code 12. The camera writes straight to uri, so onActivityResult ignores the returned
	 * data and reads the path back from photoSavePaths.
	 */
	public void ToCamera( Uri uri ) {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri );
        startActivityForResult(cameraintent, 12 );
    }
	
	
	  @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          CommonUtils.logDebug(TAG, "resultCode=" + resultCode + "  requestCode=" + requestCode);
          // Any other result, such as a cancel, leaves the slot unchanged.
          if (resultCode == RESULT_OK) {
              if (requestCode == 11) {
                  CommonUtils.logDebug(TAG, "选择照片");
                  if (resultCode == -1) {
                      // The gallery returns a content URI, so the MediaStore DATA column is
                      // queried to get a file path.
                      String[] proj = { MediaStore.Images.Media.DATA };
                      Uri uri = data.getData();
                      CursorLoader loader = new CursorLoader(
                              this, uri, proj, null, null, null);

                      // loadInBackground runs the query directly on the calling thread.
                      Cursor cursor = loader.loadInBackground();

                      String photo_path = null;
                      if (cursor != null) {
                          try {
                              if (cursor.moveToFirst())
                                  photo_path = cursor.getString(cursor
                                          .getColumnIndex(proj[0]));
                          } finally {
                              // The cursor is closed even if reading the column throws.
                              cursor.close();
                          }
                      }
                      
                      if (photo_path != null && photo_path.length() > 0)
                    	  showImageView( photo_path );
                  }
              } else if (requestCode == 12) {
            	  // This relies on nowOperaterIndex still naming the slot that was chosen before
            	  // the camera was launched.
            	  Uri imageUri=photoSavePaths[nowOperaterIndex];
            	  CommonUtils.logDebug(TAG, "拍照imageUri:" + imageUri.toString());
                  if (imageUri != null) {
                	  String imagePath = imageUri.getPath();
                	  if ( ! StringUtils.isEmpty( imagePath ) )
                		  showImageView( imagePath );
                  }
              }
          }
      }
	

	private void selectImgPwDismiss(){
		if (selectImgPopupWindow!=null) {
			selectImgPopupWindow.dismiss();
		}
	}

	   /**
	    * The popup is built on first use and then reused. Its three buttons are handled in
	    * onClick.
	    */
	   private void showDialogImageAdd() {
	    	if(selectImgPopupWindow==null){
	        	LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this)
	    	            .inflate(R.layout.popup_photo, null);

	    		TextView tv_photograph = (TextView) dialogLayout.findViewById(R.id.tv_photograph);
	    		TextView tv_gallery = (TextView) dialogLayout.findViewById(R.id.tv_gallery);
	    		TextView tv_cancel = (TextView) dialogLayout.findViewById(R.id.tv_cancel);
	    		tv_photograph.setOnClickListener(this);
	    		tv_gallery.setOnClickListener(this);
	    		tv_cancel.setOnClickListener(this);
	        	selectImgPopupWindow=new BottomPopup(this, back, dialogLayout);
	    	}
	    	selectImgPopupWindow.showPopup();
	    }

	   /**
	    * Records the path for the current slot so commit knows it needs uploading, then shows a
	    * preview scaled to 40% of the screen width. For example, a 1080 px screen gives 432 px.
	    */
	   private void showImageView( String imagePath ){

		   localImgPath[nowOperaterIndex] = imagePath;
		   if(nowOperaterIndex==index_identityImg){
			   Bitmap scaledBitmap = BitmapUtils.loadScaledBitmap(imagePath,
                       (int) (AppConfig.getScreenWidth(this) * 0.4));
			   iv_idcard.setImageBitmap(scaledBitmap);
		   }else if(nowOperaterIndex==index_zhiyeImg) {
			   Bitmap scaledBitmap = BitmapUtils.loadScaledBitmap(imagePath,
                       (int) (AppConfig.getScreenWidth(this) * 0.4));
			   iv_work_id.setImageBitmap(scaledBitmap);
		   }
	   }
	   
	   /**
	    * Request code 11, handled by the gallery branch of onActivityResult.
	    */
	   private void toSelectPhoto() {
		   Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 11);
		} 
	   /**
	    * Sends the compressed file together with the user's token. The reply comes back to
	    * httpListener with code 21. If the file cannot be attached, the loading dialog is closed
	    * and the upload chain stops here.
	    */
	   private void uplaodImageFile( File imageFile ){
			RequestParams params = ApiClient.createParams("Upload_img");

			String token = MyApplication.getInstance().getUser().getToken();
			params.put("token", token);
			params.put("type", "image");
			params.put("filename", "image");
			try {
				params.put("image", imageFile);
			} catch (IOException e) {
				e.printStackTrace();
				CommonUtils.dismissLoadingDialog();
				CommonUtils.showShortToast(this, "图片上传失败");
				return;
			}
			
			ApiClient.sendRequest("https://api.example/service/index.php", 21, params, httpListener);
	 }
	   
	 /**
	  * Single callback for the upload (21), submit (142) and status (139) requests.
	  */
	 private ApiCallback httpListener = new ApiCallback() {

		public void onCancel() {
		}

		@Override
		public void onComplete(String response, int reqCode) {
			if (reqCode == 21){
				CommonUtils.logDebug(TAG, "Upload_img_num reponse:"+response);
				// A plain "FAIL" body counts as a failed upload.
				if (!response.equalsIgnoreCase("FAIL")) {
					String imageId ="";
					 String urlPath="";
					
					try {
						JSONObject json = new JSONObject(response);
						if(!json.optString("result").equals("success")){
							CommonUtils.dismissLoadingDialog();
							CommonUtils.showShortToast(QualityInformationActivity.this, "图片上传失败");
							return;
						}
						JSONObject dateJson=json.optJSONObject("data");
						imageId=dateJson.optString("imageid");
						urlPath=dateJson.optString("path");
						CommonUtils.logDebug(TAG, "UserImageAdd path="+urlPath+" id="+imageId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CommonUtils.logDebug(TAG, "1 --- 11--"+nowOperaterIndex);
					// On success the slot's id and URL are stored, the slot advances, and the next
					// upload starts.
					if( !StringUtils.isEmpty( imageId ) )
					{
						netImgId[nowOperaterIndex]=imageId;
						urlImgPath[nowOperaterIndex]=urlPath;
						++nowOperaterIndex;
						
						CommonUtils.logDebug(TAG, "1 --- 22=="+netImgId.length+imageId);
						
						beginUpload();
					}else{
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(QualityInformationActivity.this, "图片上传失败");
					}
					// 所有图片都处理完后再提交认证
					if(nowOperaterIndex>=netImgId.length){
						// A slot without a new upload keeps the image URL from the stored user.
						if(StringUtils.isEmpty(urlImgPath[0])&&!StringUtils.isEmpty(urlImgPath[1])){
							info.setLicenseImage(urlImgPath[1]);
							info.setIdCardImage(userinfo.getIdCardImage());
						}
						if(StringUtils.isEmpty(urlImgPath[1])&&!StringUtils.isEmpty(urlImgPath[0])){
							info.setIdCardImage(urlImgPath[0]);
							info.setLicenseImage(userinfo.getLicenseImage());
						}
						if(!StringUtils.isEmpty(urlImgPath[1])&&!StringUtils.isEmpty(urlImgPath[0])){
							info.setIdCardImage(urlImgPath[0]);
							info.setLicenseImage(urlImgPath[1]);
						}
						// Any non-empty argument makes authenticate send the newly uploaded image
						// ids.
						authenticate("change");
					}
					
				}else{
					CommonUtils.showShortToast(QualityInformationActivity.this, "图片上传失败");
					CommonUtils.dismissLoadingDialog();
				}	
			}
			else if(reqCode==142){
				CommonUtils.logDebug(TAG,  "Authenticate2_num reponse:"+response);
				SelectItem selectItem=JsonParser.parseResult(response);
				// The submitted values are copied into the user object only after the server
				// accepts them.
				if(selectItem.isChecked()){
					info.setName(name);
					info.setIdCard(idCard);
					info.setPractNo(idLawer);
					info.setPractBodies(lawyerCompany);
					CommonUtils.showShortToast(QualityInformationActivity.this, "提交成功");
					CommonUtils.dismissLoadingDialog();
					finishActivity();
				}else{
					CommonUtils.dismissLoadingDialog();
					// The server's own message is shown if it has one; otherwise a generic failure
					// text is shown.
					String string=selectItem.getText();
					if(StringUtils.isEmpty(string)){
						CommonUtils.showShortToast(QualityInformationActivity.this, "提交失败");
					}else{
						CommonUtils.showShortToast(QualityInformationActivity.this,string);
					}
				}
			}
			else if(reqCode==139) {
				CommonUtils.logDebug(TAG,  "AuthenticateState_num reponse:"+response);
				if (!response.equalsIgnoreCase("FAIL")) {
					try {
						JSONObject json = new JSONObject(response);
						// A status reply without success is ignored, and the state text stays as
						// it was.
						if(!json.optString("result").equals("success"))
							return;
						String stateStr=json.optString("status_desc");
						CommonUtils.setTextOrDefault(state, stateStr, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onError(Exception e, int reqCode) {
			// The loading dialog is closed for any failed request. An ApiUnknownException also
			// shows its message in a dialog. A toast follows either way, chosen by whether e is an
			// ApiErrorException.
			CommonUtils.dismissLoadingDialog();
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(QualityInformationActivity.this,
						e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(QualityInformationActivity.this,getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(QualityInformationActivity.this,getString(R.string.link_fall));
			} 
			
			
			
		}
	};

	   
    private void authenticateState(){
    	RequestParams params = ApiClient.createParams("AuthenticateState");
    	String token = MyApplication.getInstance().getUser()
    			.getToken();
    	params.put("token", token);

    	ApiClient.sendRequest("https://api.example/service/index.php",
    			139, params, httpListener);
    }
    
    /**
     * Sends the form fields held by checkInput. An empty temp means no images were picked, so the
     * ids already stored in info are sent. Otherwise each slot sends its new upload id if it has
     * one, else the id from info.
     */
    final void authenticate(String temp){
    	RequestParams params = ApiClient.createParams("Authenticate2");
    	
    	String token = MyApplication.getInstance().getUser().getToken();
		
    	params.put("token", token);
    	params.put("realname", name);
    	params.put("identity_card", idCard);
    	params.put("pract_no", idLawer);
    	params.put("pract_bodies", lawyerCompany);
    	if(StringUtils.isEmpty(temp)){
    		params.put("pract_imageid", info.getPractImageId());
        	params.put("identity_card_imageid", info.getIdCardImageId());
    	}else{
    		if(!StringUtils.isEmpty(netImgId[1])&&!StringUtils.isEmpty(netImgId[0])){
    			params.put("pract_imageid", netImgId[1]);
    	    	params.put("identity_card_imageid", netImgId[0]);
    		}else if(!StringUtils.isEmpty(netImgId[1])&&StringUtils.isEmpty(netImgId[0])){
    			params.put("pract_imageid", netImgId[1]);
    	    	params.put("identity_card_imageid", info.getIdCardImageId());
    		}else if(StringUtils.isEmpty(netImgId[1])&&!StringUtils.isEmpty(netImgId[0])){
    			params.put("pract_imageid", info.getPractImageId());
    	    	params.put("identity_card_imageid", netImgId[0]);
    		}
    	}
    	
    	ApiClient.sendRequest("https://api.example/service/index.php", 142, params, httpListener);
   }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finishActivity();
			break;
		// The camera writes to the output file of the slot chosen by the last row tap.
		case R.id.tv_photograph:
			ToCamera(photoSavePaths[nowOperaterIndex]);
        	selectImgPwDismiss();
			break;
		case R.id.tv_gallery:
			toSelectPhoto();
	    	selectImgPwDismiss();
	    	break;
		case R.id.tv_cancel:
	    	selectImgPwDismiss();
			break;
		// The slot must be set before the popup opens, because both the camera and the gallery
		// results fill nowOperaterIndex.
		case R.id.ll_identity:
			nowOperaterIndex = index_identityImg;//身份证索引
			showDialogImageAdd();
			break;
		case R.id.ll_pract:
			nowOperaterIndex = index_zhiyeImg;//执业证索引
			showDialogImageAdd();
			break;
		case R.id.commit:
			if(!checkInput())
				break;
			CommonUtils.logDebug(TAG, localImgPath[0]+"++"+localImgPath[1]);
			// With no new images, the form is submitted directly without the loading dialog.
			// Otherwise uploads start from slot 0, and submission follows once the last upload
			// succeeds.
			if(StringUtils.isEmpty(localImgPath[0])&&StringUtils.isEmpty(localImgPath[1]))
				authenticate("");
			else{
				CommonUtils.showLoadingDialog(this, getString(R.string.wait));
				nowOperaterIndex = 0;//从身份证开始上传索引
				beginUpload();
			}
			break;
		}
	}

}
