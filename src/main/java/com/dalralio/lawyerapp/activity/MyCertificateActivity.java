/*
 * Lets the user view, photograph, delete and upload certificate photos in eight fixed slots, one
 * per certificate type. onCreate binds the views, builds the eight ImageItem slots, then asks the
 * server for already-uploaded images (request type 91) and fills slots by cer_type. Every click
 * handler first sets nowOperaterIndex, which the camera result, the delete dialog and
 * showImageView then read. Saving walks the slots one at a time through beginUpload, advancing
 * only when an upload response (type 90) returns an image id. All three request types report to
 * the single httpListener, which branches on the request type.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.ActivityLauncher;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.SelectItem;
import com.dalralio.lawyerapp.model.ImageItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.JsonParser;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.ImageOptions;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.LoadTipView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyCertificateActivity extends BaseActivity implements OnClickListener {
	/**
	 * Holds the camera output files and the compressed upload copies; initImageData creates it
	 * with File.mkdir, which makes only the last directory level.
	 */
	private final String photo_dir = AppConfig.externalDir + "/" + "LawyerApp" + "/accident_zhengjian";
	/**
	 * Slot count: every array below is indexed 0 to 7 by slot, and slot i carries cer_type i + 1.
	 */
	private final int dataLeng = 8;
	ImageItem[] data = new ImageItem[dataLeng];
	/*当前已经确认拍照或确认修改照片的图片的索引*/
	int nowOperaterIndex = 0;
	private TextView tv_cancle;
	TextView tv_save;
	private ScrollView parent;
	LoadTipView loadView;

	/**
	 * These four arrays run parallel to data: index i of each holds a view of slot i, so each
	 * listener finds its slot by matching the clicked view's id against one array.
	 */
	ImageView[] deleteViews = new ImageView[dataLeng];
	ImageView[] paizaoViews = new ImageView[dataLeng];
	RelativeLayout[] itemBarView = new RelativeLayout[dataLeng];
	ImageView[] imageViews = new ImageView[dataLeng];
	Dialog myDialog;

	/**
	 * Expands the slot's image view, then opens the delete confirmation only when the slot has an
	 * image; otherwise it shows a toast.
	 */
	private OnClickListener deleteViewClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			for (int i = 0; i < dataLeng; i++) {
				if (id == deleteViews[i].getId()) {
					nowOperaterIndex = i;
					ImageView imageView = imageViews[nowOperaterIndex];
					// Tag "1" marks the image view as expanded; ItemViewClick reads this tag to
					// toggle it.
					imageView.setTag("1");
					imageView.setVisibility(View.VISIBLE);
					if(data[nowOperaterIndex].hasImage()){
						String imageId = data[nowOperaterIndex].getImageId();
						showCertificateDailog(imageId);
					}else{
						CommonUtils.showShortToast(MyCertificateActivity.this,"没有照片需要删除");
					}
					break;
				}
			}
		}
	};

	/**
	 * Expands the slot and opens the camera on that slot's fixed file URI, so the result always
	 * lands in the file initImageData assigned.
	 */
	private OnClickListener paizhaoViewClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			for (int i = 0; i < dataLeng; i++) {
				if (id == paizaoViews[i].getId()) {
					nowOperaterIndex = i;
					ImageView imageView = imageViews[nowOperaterIndex];
					imageView.setTag("1");
					imageView.setVisibility(View.VISIBLE);
					ToCamera(data[nowOperaterIndex].getUri());
					break;
				}
			}
		}

	};

	/**
	 * Builds the list handed to the image browser from every slot with an image, preferring the
	 * local path over the URL. nowIndex is the tapped slot's position in that list: with images in
	 * slots 0 and 2, tapping slot 2 gives two entries and nowIndex 1.
	 */
	private OnClickListener imgClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			for (int i = 0; i < dataLeng; i++) {
				if (id == imageViews[i].getId()) {
					nowOperaterIndex = i;
					if (data[nowOperaterIndex].hasImage()) {
						List<String> imgs = new ArrayList<String>();
						int nowIndex = 0;
						for (int j = 0; j < dataLeng; j++) {
							ImageItem itemData = data[j];
							if (itemData.hasImage()) {
								if (!StringUtils.isEmpty(itemData.getPath())) {
									imgs.add(itemData.getPath());
									if (j == nowOperaterIndex) {
										nowIndex = imgs.size() - 1;
									}
								} else if (!StringUtils.isEmpty(itemData
										.getUrl())) {
									imgs.add(itemData.getUrl());
									if (j == nowOperaterIndex) {
										nowIndex = imgs.size() - 1;
									}
								}
							}

						}
						ActivityLauncher.startBigImgBrowse(
								MyCertificateActivity.this, nowIndex, (ArrayList<String>) imgs);
					}
					break;
				}
			}
		}
	};

	/**
	 * Toggles the slot's image view between shown (tag "1") and gone (tag "0"); initView sets
	 * every tag before attaching this listener, so the cast always has a string to compare.
	 */
	private OnClickListener ItemViewClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			for (int i = 0; i < dataLeng; i++) {
				if (id == itemBarView[i].getId()) {
					nowOperaterIndex = i;
					ImageView imageView = imageViews[nowOperaterIndex];
					if(((String) imageView.getTag()).equals("0")){
						imageView.setTag("1");
						imageView.setVisibility(View.VISIBLE);
					}else{
						imageView.setTag("0");
						imageView.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	};

	/**
	 * Gives each slot a fixed capture file, a compressed-copy name and its cer_type; slot 0 gets
	 * data_img0.jpg, data_compress_img0.jpg and "1", so retaking a photo overwrites the same file.
	 */
	private void initImageData() {
		File dir = new File(photo_dir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		for (int i = 0; i < dataLeng; i++) {
			ImageItem itemData = new ImageItem();
			itemData.setUri(Uri.parse("file://" + photo_dir + "/data_img" + i
					+ ".jpg"));
			itemData.setCompressName("data_compress_img" + i + ".jpg");
			itemData.setCertType((i + 1) + "");
			data[i] = itemData;
		}
	}

	/**
	 * Must run before any request is sent, because the type-91 response writes into imageViews and
	 * loadView.
	 */
	private void initView() {
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_cancle.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		parent = (ScrollView) findViewById(R.id.parent);
		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(false);
		loadView.setRelevanceView(parent);
		deleteViews[0] = (ImageView) findViewById(R.id.left1);
		deleteViews[1] = (ImageView) findViewById(R.id.left2);
		deleteViews[2] = (ImageView) findViewById(R.id.left3);
		deleteViews[3] = (ImageView) findViewById(R.id.left4);
		deleteViews[4] = (ImageView) findViewById(R.id.left5);
		deleteViews[5] = (ImageView) findViewById(R.id.left6);
		deleteViews[6] = (ImageView) findViewById(R.id.left7);
		deleteViews[7] = (ImageView) findViewById(R.id.left8);
		
		paizaoViews[0] = (ImageView) findViewById(R.id.right1);
		paizaoViews[1] = (ImageView) findViewById(R.id.right2);
		paizaoViews[2] = (ImageView) findViewById(R.id.right3);
		paizaoViews[3] = (ImageView) findViewById(R.id.right4);
		paizaoViews[4] = (ImageView) findViewById(R.id.right5);
		paizaoViews[5] = (ImageView) findViewById(R.id.right6);
		paizaoViews[6] = (ImageView) findViewById(R.id.right7);
		paizaoViews[7] = (ImageView) findViewById(R.id.right8);
		
		itemBarView[0] = (RelativeLayout) findViewById(R.id.item1);
		itemBarView[1] = (RelativeLayout) findViewById(R.id.item2);
		itemBarView[2] = (RelativeLayout) findViewById(R.id.item3);
		itemBarView[3] = (RelativeLayout) findViewById(R.id.item4);
		itemBarView[4] = (RelativeLayout) findViewById(R.id.item5);
		itemBarView[5] = (RelativeLayout) findViewById(R.id.item6);
		itemBarView[6] = (RelativeLayout) findViewById(R.id.item7);
		itemBarView[7] = (RelativeLayout) findViewById(R.id.item8);
		
		imageViews[0] = (ImageView) findViewById(R.id.image1);
		imageViews[1] = (ImageView) findViewById(R.id.image2);
		imageViews[2] = (ImageView) findViewById(R.id.image3);
		imageViews[3] = (ImageView) findViewById(R.id.image4);
		imageViews[4] = (ImageView) findViewById(R.id.image5);
		imageViews[5] = (ImageView) findViewById(R.id.image6);
		imageViews[6] = (ImageView) findViewById(R.id.image7);
		imageViews[7] = (ImageView) findViewById(R.id.image8);
		
		for(int i=0;i<dataLeng;i++){
			imageViews[i].setTag("0");
			itemBarView[i].setOnClickListener(ItemViewClick);
			deleteViews[i].setOnClickListener(deleteViewClick);
			paizaoViews[i].setOnClickListener(paizhaoViewClick);
			imageViews[i].setOnClickListener(imgClick);
		}
	}

	private void save() {
        // Detaching the save listener keeps a second upload run from starting; every upload
        // failure path re-attaches it.
        tv_save.setOnClickListener(null);
        /* 弹出进度框 */
        CommonUtils.showLoadingDialog(this, "正在上传图片...");
		nowUploadIndex = 0;
		beginUpload();
	}

	/**
	 * Slot whose upload is in flight; the type-90 response stores the returned id into
	 * data[nowUploadIndex], so only one upload may run at a time.
	 */
	int nowUploadIndex = 0;

	/**
	 * Skips slots with no local path or with an image id already set, uploads the first remaining
	 * one, and finishes once the index passes the last slot. Example: only slot 3 has a new photo,
	 * so 0 to 2 are skipped, 3 is uploaded, and its response moves on to 4, which skips 4 to 7 and
	 * finishes.
	 */
	final void beginUpload() {
		if (nowUploadIndex >= dataLeng) {
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(this, "保存成功");
			finishActivity();
			return;
		}
		ImageItem itemData = data[nowUploadIndex];
		String imgPath = itemData.getPath();
		if (StringUtils.isEmpty(imgPath)
				|| !StringUtils.isEmpty(itemData.getImageId())) {
			// 该条目上没有要上传的照片或已上传，转到的下一条目上传
			nowUploadIndex++;
			beginUpload();
			return;
		}
		CommonUtils.logDebug("AccidentScenePhotoActivity", "beginUpload():"
				+ "imgPath=" + imgPath);
		// 压缩图片后上传
		File imgFile = BitmapUtils.toFile(imgPath);
		// The compressed copy, written into photo_dir under the slot's compress name, is what gets
		// sent rather than the original capture.
		File compressImgFile = BitmapUtils.compressImage(imgFile, 60, photo_dir,
				itemData.getCompressName());
		uplaodImageFile(compressImgFile,itemData.getCertType());
	}

	/**
	 * Records the slot and delete type for the type-89 response; only delete_type 1 shows a
	 * loading dialog and clears the slot on success.
	 */
	final void deleteImage(int index, String imageId,int delete_type) {
		deleteIndex = index;
		deleteType = delete_type;
		if(deleteType==1){
			CommonUtils.showLoadingDialog(this, "正在删除...");
		}
		RequestParams params = ApiClient.createParams("DeleteImg");
		params.put("id", imageId);
		// Request type 89 is how httpListener tells this response apart from uploads and the list
		// query.
		ApiClient.sendRequest("https://api.example/service/index.php", 89,
				params, httpListener);
	}

	private void uplaodImageFile(File imgFile,String cerType) {
		RequestParams params = ApiClient
				.createParams("uploadZhengjian");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "image");
		params.put("filename", "image");
		// cer_type tells the server which slot the image belongs to; the type-91 list returns it
		// so the image comes back to the same slot.
		params.put("cer_type", cerType);
		try {
			params.put("image", imgFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ApiClient.sendRequest("https://api.example/service/index.php",
				90, params,
				httpListener);
	}

	/**
	 * Set by deleteImage and read by the type-89 response; -1 means no delete has been started.
	 */
	int deleteIndex = -1;
	int deleteType = 2;
	private ApiCallback httpListener = new ApiCallback() {

		@Override
		public void onComplete(String resultData, int requestType) {
			if (requestType == 90) {
				CommonUtils.logDebug("AccidentScenePhotoActivity",
						"UserImageAdd reponse:" + resultData);
				// A plain "FAIL" body, a result other than "success" or an empty image id all
				// count as failure. Each failure dismisses the loading dialog and re-enables save;
				// slots uploaded earlier keep their ids, so a retry skips them.
				if (!resultData.equalsIgnoreCase("FAIL")) {
					String imgId = "";
					String imgDownloadUrl = "";
					try {
						JSONObject mResult = new JSONObject(resultData);
						String result = mResult.optString("result");
						if (result.equals("success")) {
							JSONObject data = mResult
									.optJSONObject("data");
							imgId = data.optString("imageid");
							// The server returns a relative path, so the full download URL is
							// formed by adding the service base to it.
							imgDownloadUrl = "https://api.example/service/" + data.optString("path");
						} else {
							CommonUtils.dismissLoadingDialog();
							CommonUtils.showShortToast(MyCertificateActivity.this, "图片上传失败");
							tv_save.setOnClickListener(MyCertificateActivity.this);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A JSON parse error leaves imgId empty and so takes the failure branch below.
					if (!StringUtils.isEmpty(imgId)) {
						data[nowUploadIndex].setImageId(imgId);
						data[nowUploadIndex].setUrl(imgDownloadUrl);
						nowUploadIndex++;
						beginUpload();
					} else {
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(MyCertificateActivity.this, "图片上传失败");
						tv_save.setOnClickListener(MyCertificateActivity.this);
					}
				} else {
					CommonUtils.showShortToast(MyCertificateActivity.this, "图片上传失败");
					CommonUtils.dismissLoadingDialog();
					tv_save.setOnClickListener(MyCertificateActivity.this);
				}

			} else if (requestType == 89) {
				CommonUtils.dismissLoadingDialog();
				// On success the slot is reset to empty and shows the placeholder; on failure the
				// server's message is shown if present.
				if(deleteType==1&&deleteIndex!=-1){
					SelectItem apiResponse = JsonParser.parseResult(resultData);
					if (apiResponse.isChecked()) {
						ImageItem itemData = data[deleteIndex];
						itemData.setBitmap(null);
						itemData.setHasImage(false);
						itemData.setPath("");
						itemData.setImageId("");
						itemData.setUrl("");
						imageViews[deleteIndex]
								.setImageResource(R.drawable.empty_img);
						CommonUtils.showShortToast(MyCertificateActivity.this, "删除成功");
					} else {
						String message = apiResponse.getText();
						if (StringUtils.isEmpty(message)) {
							CommonUtils.showShortToast(MyCertificateActivity.this, "删除失败");
						} else {
							CommonUtils.showShortToast(MyCertificateActivity.this, message);
						}
					}
				}
			}else if (requestType == 91) {
				try {
					JSONObject mResult = new JSONObject(resultData);
					String result = mResult.optString("result");
					if (result.equals("success")) {
						JSONArray dataList = mResult.optJSONArray("data");
						if(dataList!=null){
							DisplayImageOptions imgOptions = ImageOptions.createOptions(R.drawable.empty_img);
							for (int i = 0; i < dataList.length(); i++) {
								JSONObject untyped = dataList.getJSONObject(i);
								// cer_type 1 to 8 maps to slots 0 to 7; the first entry outside
								// that range ends the loop, so later entries are ignored. Example:
								// cer_type 9 gives 8 and stops.
								int type = untyped.optInt("cer_type")-1;
								if(type<0||type>=dataLeng){
									break;
								}
								ImageItem itemData = data[type];
								String path = untyped.optString("path");
								// The id is stored even when path is empty, and a non-empty id
								// makes beginUpload skip the slot until showImageView clears it
								// after a new capture.
								itemData.setImageId(untyped.optString("imageid"));
								if(!StringUtils.isEmpty(path)){
									itemData.setUrl("https://api.example/service/" + path);
									itemData.setHasImage(true);
									ImageLoader.getInstance().displayImage(itemData.getUrl(),
											imageViews[type], imgOptions);
								}
							}
						}
						loadView.hide();
					} else {
						loadView.showLoadFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadView.showLoadFailed();
				}
			}
		}

		// Mirrors the success branches: re-enables save after an upload error, shows the load
		// failure after a list error, and always shows a network toast.
		@Override
		public void onError(Exception e, int requestType) {
			CommonUtils.dismissLoadingDialog();
			if (requestType == 90) {
				tv_save.setOnClickListener(MyCertificateActivity.this);
			} else if (requestType == 91) {
				loadView.showLoadFailed();
			}
			if (e instanceof ApiUnknownException) {
				DialogUtils.showMessageDialog(MyCertificateActivity.this,
						e.getMessage());
			}
			if (e instanceof ApiErrorException) {
				CommonUtils.showShortToast(MyCertificateActivity.this,
						getString(R.string.not_network));
			} else {
				CommonUtils.showShortToast(MyCertificateActivity.this,
						getString(R.string.link_fall));
			}

		}

		public void onCancel() {
		}
	};

	/**
	 * 查询已上传的证件图片
	 */
	private void getZhengjianImgList(){
		// Sent as request type 91 with the user's token; the response fills the slots and hides or
		// fails loadView.
		RequestParams params = ApiClient
				.createParams("zhengjianList");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		ApiClient.sendRequest("https://api.example/service/index.php",
				91, params, httpListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_certificate);
		initView();
		initImageData();
		// loadView stays in its loading state until the type-91 response hides it or reports
		// failure.
		loadView.showLoading();
		getZhengjianImgList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancle:
			finishActivity();
			break;
		case R.id.tv_save:
			save();
			break;
		}
	}
	
	/**
	 * Replaces any open dialog. On confirm, an image with a server id is deleted by request, while
	 * a local-only capture is cleared at once. nowOperaterIndex is read at confirm time.
	 */
	final void showCertificateDailog(final String imageId){
		if (myDialog != null) {
			myDialog.dismiss();
		}
		View tv = LayoutInflater.from(this).inflate(R.layout.dialog_tv, null);
		TextView tv_tishi = (TextView) tv.findViewById(R.id.tv_tishi);
		tv_tishi.setText("是否删除该证件照片");
		myDialog = DialogUtils.createConfirmDialog(tv, MyCertificateActivity.this, true, false,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!StringUtils.isEmpty(imageId)){
							deleteImage(nowOperaterIndex,imageId,1);
						}else{
							ImageItem itemData = data[nowOperaterIndex];
							itemData.setBitmap(null);
							itemData.setHasImage(false);
							itemData.setPath("");
							itemData.setImageId("");
							itemData.setUrl("");
							imageViews[nowOperaterIndex].setImageResource(R.drawable.empty_img);
						}	
						myDialog.dismiss();
					}

				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		myDialog.show();
	}
	

	/**
	 * Clearing the image id makes beginUpload treat the slot as new. The preview is decoded to fit
	 * 80% of the screen width, and hasImage is set only if decoding succeeds, though beginUpload
	 * looks only at the path.
	 */
	private void showImageView(String path) {
		ImageItem itemData = data[nowOperaterIndex];
		itemData.setPath(path);
		itemData.setImageId("");
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, (int) (AppConfig
				.getScreenWidth(MyCertificateActivity.this) * 0.8));
		if (bitmap != null) {
			imageViews[nowOperaterIndex].setImageBitmap(bitmap);
			itemData.setHasImage(true);
		}
	}

	/**
	 * 去拍照
	 */
	public void ToCamera(Uri imageUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the photo to the given URI, so the result is read
		// from that file, not from the returned intent; request code 12 is matched in
		// onActivityResult.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The intent parameter hides the data field, hence this.data. The path comes from the
		// slot's own URI, so nowOperaterIndex must still point at the slot that launched the
		// camera.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 12:
				ImageItem itemData = this.data[nowOperaterIndex];
				Uri uri = itemData.getUri();
				if (uri != null) {
					String imgPath = uri.getPath();
					if (!StringUtils.isEmpty(imgPath)) {
						showImageView(imgPath);
					}
				}
				break;
			}
		}
	}
	
	

}
