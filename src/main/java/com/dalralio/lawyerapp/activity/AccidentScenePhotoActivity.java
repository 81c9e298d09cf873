/*
 * Lets the user take up to six photos in each of six groups, shows one group at a time, and
 * returns the result as JSON. The incoming theJsonStr extra seeds items with server ids and URLs.
 * Each camera result stores a local path and a cropped thumbnail on the current item. Saving
 * queues every item that has a local path but no id, and uploads them one at a time:
 * uplaodImageFile sends a request, AccidentSceneUploadListener writes back the id and URL, then
 * calls beginUpload for the next item. When the queue is exhausted, getJsonStr serialises every
 * item that has an id and the activity finishes with result code 100.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.MyApplication;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.PhotoItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiClient;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.dalralio.lawyerapp.widget.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//车祸记录界面，用户可以拍照记录事故现场

public class AccidentScenePhotoActivity extends BaseActivity implements
		View.OnClickListener {
	private MyGridView grid;
	private TextView tv_cancle;
	TextView tv_save;
	private TextView left, right, tv_tip, tv_title;
	private ImageView iv_example , iv_reject_takephoto;
	/**
	 * Slots per group; the adapter's count and every loop here assume six.
	 */
	private final int dataLeng = 6;
	/**
	 * One array per group, selected by currentOptionData 0 to 5. Each item's type is the group
	 * index plus one and is sent as img_type on upload.
	 */
	private PhotoItem[] data0 = new PhotoItem[dataLeng];
	private PhotoItem[] data1 = new PhotoItem[dataLeng];
	private PhotoItem[] data2 = new PhotoItem[dataLeng];
	private PhotoItem[] data3 = new PhotoItem[dataLeng];
	private PhotoItem[] data4 = new PhotoItem[dataLeng];
	private PhotoItem[] data5 = new PhotoItem[dataLeng];
	/**
	 * Upload queue built by initDataNeetToUpload; the upload listener reads and updates the entry
	 * at nowUploadIndex.
	 */
	List dataNeetToUpload = new ArrayList();
	/**
	 * Group on screen, 0 to 5; the adapter reads it to choose cell labels.
	 */
	int currentOptionData = 0;// 当前是第几组数据
	/**
	 * Slot of the current group that the next camera result is written to; setData resets it to 0.
	 */
	int nowOperaterIndex = 0;
	private final String photo_dir = AppConfig.externalDir + "/"
			+ "LawyerApp" + "/accident";
	private AccidentSceneAdapter adapter;
	/**
	 * Input JSON as received; cancel hands it back unchanged.
	 */
	private String theJsonStr = "";
	/**
	 * Flips on each tap of the reject icon and picks which of two images that icon shows.
	 */
	private boolean isReject = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_scene_photo);
		theJsonStr = getIntent().getStringExtra("theJsonStr");
		CommonUtils.logDebug("PhotoTest", "onCreate jsonStr:" + theJsonStr);
		initView();
		initListener();
		// initImageData must run before parseJsonData, which fills the items it creates. initView
		// must run before setData, which writes to the views and the adapter.
		initImageData();
		parseJsonData();
		currentOptionData = 0;
		nowOperaterIndex = 0;
		setData(currentOptionData);
	}

	private void initView() {
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		iv_reject_takephoto =  (ImageView) findViewById(R.id.iv_reject_takephoto);
		// The reject icon stays hidden until group 5 is shown.
		iv_reject_takephoto.setVisibility(View.GONE);
		left = (TextView) findViewById(R.id.left);
		right = (TextView) findViewById(R.id.right);
		tv_save = (TextView) findViewById(R.id.tv_save);
		grid = (MyGridView) findViewById(R.id.grid);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_example = (ImageView) findViewById(R.id.iv_example);
		adapter = new AccidentSceneAdapter(this, this);
		grid.setAdapter(adapter);
	}

	private void initListener() {
		tv_cancle.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		iv_reject_takephoto.setOnClickListener(this);
	}

	private void initImageData() {
		// mkdir creates only the last directory level, so photo_dir's parent must already exist
		// for the camera files to land there.
		File photoDir = new File(photo_dir);
		if (!photoDir.exists()) {
			photoDir.mkdir();
		}
		// Each slot gets a fixed camera file and compressed file name. For example, group 2 slot 3
		// uses data2_img3.jpg and data2_compress_img3.jpg, so retaking a photo overwrites the same
		// file.
		for (int i = 0; i < dataLeng; i++) {
			PhotoItem data_0 = new PhotoItem();
			data_0.setUri(Uri.parse("file://" + photo_dir + "/data0_img" + i
					+ ".jpg"));
			data_0.setCompressName("data0_compress_img" + i + ".jpg");
			data_0.setType("1");
			data0[i] = data_0;

			PhotoItem data_1 = new PhotoItem();
			data_1.setUri(Uri.parse("file://" + photo_dir + "/data1_img" + i
					+ ".jpg"));
			data_1.setCompressName("data1_compress_img" + i + ".jpg");
			data_1.setType("2");
			data1[i] = data_1;

			PhotoItem data_2 = new PhotoItem();
			data_2.setUri(Uri.parse("file://" + photo_dir + "/data2_img" + i
					+ ".jpg"));
			data_2.setCompressName("data2_compress_img" + i + ".jpg");
			data_2.setType("3");
			data2[i] = data_2;

			PhotoItem data_3 = new PhotoItem();
			data_3.setUri(Uri.parse("file://" + photo_dir + "/data3_img" + i
					+ ".jpg"));
			data_3.setCompressName("data3_compress_img" + i + ".jpg");
			data_3.setType("4");
			data3[i] = data_3;

			PhotoItem data_4 = new PhotoItem();
			data_4.setUri(Uri.parse("file://" + photo_dir + "/data4_img" + i
					+ ".jpg"));
			data_4.setCompressName("data4_compress_img" + i + ".jpg");
			data_4.setType("5");
			data4[i] = data_4;

			PhotoItem data_5 = new PhotoItem();
			data_5.setUri(Uri.parse("file://" + photo_dir + "/data5_img" + i
					+ ".jpg"));
			data_5.setCompressName("data5_compress_img" + i + ".jpg");
			data_5.setType("6");
			data5[i] = data_5;
		}
	}

	/** 当前场景的数据 */
	final PhotoItem[] getCurrentData() {
		// Any value outside 0 to 5 falls back to group 0.
		return currentOptionData == 0 ? data0 : currentOptionData == 1 ? data1
				: currentOptionData == 2 ? data2
						: currentOptionData == 3 ? data3
								: currentOptionData == 4 ? data4
										: currentOptionData == 5 ? data5
												: data0;
	}

	/** 当前操作的图片数据 */
	final PhotoItem getCurrentItem() {
		return getCurrentData()[nowOperaterIndex];
	}

	/**
	 * Resets the target slot to 0 and shows the group's title, tip and example image. It hides the
	 * left arrow on the first group and the right arrow on the last, where the reject icon appears
	 * instead. It then refreshes the grid so the grid reads the new group.
	 */
	private void setData(int index) {
		nowOperaterIndex = 0;
		switch (index) {
		case 0:
			tv_title.setText("场景一");
			tv_tip.setText(getString(R.string.accident_tip1));
			iv_example.setImageResource(R.drawable.shigu1);
			break;
		case 1:
			tv_title.setText("场景二");
			tv_tip.setText(getString(R.string.accident_tip2));
			iv_example.setImageResource(R.drawable.shigu2);
			break;
		case 2:
			tv_title.setText("场景三");
			tv_tip.setText(getString(R.string.accident_tip3));
			iv_example.setImageResource(R.drawable.shigu3);
			break;
		case 3:
			tv_title.setText("场景四");
			tv_tip.setText(getString(R.string.accident_tip4));
			iv_example.setImageResource(R.drawable.shigu4);
			break;
		case 4:
			tv_title.setText("场景五");
			tv_tip.setText(getString(R.string.accident_tip5));
			iv_example.setImageResource(R.drawable.shigu5);
			break;
		case 5:
			tv_title.setText("对方司机");
			tv_tip.setText(getString(R.string.accident_tip6));
			iv_example.setImageResource(R.drawable.shigu6);
			break;

		default:
			break;
		}

		if (currentOptionData == 0) {
			left.setVisibility(View.INVISIBLE);
		} else {
			left.setVisibility(View.VISIBLE);
		}

		if (currentOptionData == 5) {
			right.setVisibility(View.INVISIBLE);
			iv_reject_takephoto.setVisibility(View.VISIBLE);
		} else {
			right.setVisibility(View.VISIBLE);
			iv_reject_takephoto.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Crops a centred strip whose width is the bitmap's shorter side and whose height is 0.65 of
	 * that width, then rounds the corners by a ninth of the height. For a 400x300 bitmap this
	 * gives a 300x195 crop at offset (50, 52) with a corner radius of 21.
	 */
	final Bitmap handleBitmap(Bitmap bitmap) {
		int temW = 0;
		int temH = 0;
		if (bitmap.getHeight() >= bitmap.getWidth()) {
			temW = bitmap.getWidth();
			temH = (int) (temW * 0.65);
		} else {
			temW = bitmap.getHeight();
			temH = (int) (temW * 0.65);
		}
		Bitmap bitmap1 = Bitmap.createBitmap(bitmap,
				(bitmap.getWidth() - temW) / 2,
				(bitmap.getHeight() - temH) / 2, temW, temH);
		int roundPix = temH / 9;
		return BitmapUtils.roundCorners(bitmap1, roundPix);
	}

	/**
	 * Clearing path, id and URL removes the slot from both the upload queue and the returned JSON.
	 * The camera file on disk is left in place.
	 */
	public void deleteImg(int position) {
		PhotoItem currentItem = getCurrentData()[position];
		currentItem.setBitmap(null);
		currentItem.setImgPath("");
		currentItem.setId("");
		currentItem.setImgUrl("");
		adapter.notifyDataSetChanged();
	}

	/**
	 * One step of the sequential upload: each successful response increments nowUploadIndex and
	 * calls back here, so only one request is in flight at a time. Once the index passes the end
	 * of the queue, the dialog closes and the result is returned.
	 */
	final void beginUpload() {
		if (nowUploadIndex >= dataNeetToUpload.size()) {
			CommonUtils.dismissLoadingDialog();
			noticeToWeb();
		} else {
			PhotoItem item = (PhotoItem) dataNeetToUpload.get(nowUploadIndex);
			String item_imgPath = item.getImgPath();
			if (item != null) {
				CommonUtils.logDebug("AccidentScenePhotoActivity", "beginUpload():imgPath=" + item_imgPath);
				int size = 60;

				// The full photo is loaded from its path and recompressed into the item's compress
				// file, with a size argument of 60, before it is sent.
				File resultImgFile = BitmapUtils.compressToFile(BitmapUtils.loadBitmap(item_imgPath),
						size, photo_dir, item.getCompressName());

				uplaodImageFile(resultImgFile, item.getType());
			} else {
				nowUploadIndex++;
				beginUpload();
			}
		}
	}

	/**
	 * Index in dataNeetToUpload of the item being uploaded; save resets it to 0.
	 */
	int nowUploadIndex = 0;

	// 上传图片
	private void uplaodImageFile(File file, String type) {
		// The request is tagged 21, the type the upload listener checks before it handles a
		// response.
		RequestParams params = ApiClient.createParams("Upload_img");
		params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "image");
		params.put("filename", "image");
		params.put("img_type", type);
		// A missing file cannot be attached: the upload stops and save is enabled again.
		try {
			params.put("image", file);
		} catch (IOException e) {
			e.printStackTrace();
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(this, "图片上传失败");
			tv_save.setOnClickListener(this);
			return;
		}
		ApiClient.sendRequest("https://app.example/api/index.php", 21, params, httpListener);
	}

	/**
	 * A single listener serves every upload; it finds the item to update through nowUploadIndex
	 * rather than through per-request state.
	 */
	private ApiCallback httpListener = new AccidentSceneUploadListener(this);

	// 拍照后输出到photo_uri
	public void ToCamera(Uri photo_uri) {
		// The camera writes the full-size image to photo_uri. Request code 12 is matched in
		// onActivityResult.
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
		startActivityForResult(intent2, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing is read from the result intent: the photo is taken from the current item's own
		// URI, so nowOperaterIndex must still point at the slot that launched the camera.
		if (resultCode == RESULT_OK) {
			if (requestCode == 12) {
				PhotoItem currentItem = getCurrentItem();
				Uri imgUri = currentItem.getUri();
				if (imgUri != null) {
					String imgPath = imgUri.getPath();
					if (!StringUtils.isEmpty(imgPath)) {
						showImageView(imgPath);
					}
				}
			}
		}
	}

	private void showImageView(String imgPath) {
		PhotoItem currentItem = getCurrentItem();
		currentItem.setImgPath(imgPath);
		currentItem.setId("");
		// Decodes a thumbnail sampled for about a fifth of the screen width and crops it the same
		// way as network thumbnails. The id is cleared so the new photo is queued for upload even
		// if the slot held a server image.
		int size = (int) (AppConfig.getScreenWidth(this)*(0.2));
		Bitmap bitmap_temp = BitmapUtils.decodeSampledBitmap(imgPath, size);
		if (bitmap_temp != null) {
			Bitmap bitmap = handleBitmap(bitmap_temp);
			if (bitmap != null) {
				currentItem.setBitmap(bitmap);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			save();
			break;
		case R.id.tv_cancle:
			// Cancel returns the untouched input JSON with the same result code 100 as a save, so
			// the caller keeps the original state.
			Intent intent = new Intent();
			intent.putExtra("jsonStr", theJsonStr);
			setResult(100, intent);
			finish();
			break;
		case R.id.left:
			// These bounds keep currentOptionData within 0 to 5.
			if (currentOptionData > 0) {
				currentOptionData--;
				setData(currentOptionData);
			}
			break;
		case R.id.right:
			if (currentOptionData < 5) {
				currentOptionData++;
				setData(currentOptionData);
			}
			break;
		case R.id.iv_reject_takephoto:
			if (isReject) {
				iv_reject_takephoto.setImageResource(R.drawable.icon_environment);
			} else {
				iv_reject_takephoto.setImageResource(R.drawable.icon_environment_grey);
			}
			isReject = !isReject;
			break;

		default:
			break;
		}
	}

	private void save() {
		// The save listener is removed for the whole upload so a second save cannot start; the
		// failure paths reattach it.
		tv_save.setOnClickListener(null);
		initDataNeetToUpload();
		// With nothing new to upload, the JSON is built straight from the existing ids and the
		// screen closes.
		if (dataNeetToUpload.size() == 0) {
			noticeToWeb();
		} else {
			CommonUtils.showLoadingDialog(AccidentScenePhotoActivity.this,
					"正在上传图片...");
			nowUploadIndex = 0;
			beginUpload();
		}
	}

	/**
	 * Queues items that have a local photo path but no server id. The order runs slot by slot
	 * across groups: slot 0 of groups 0 to 5, then slot 1, and so on.
	 */
	private void initDataNeetToUpload() {
		dataNeetToUpload.clear();
		for (int i = 0; i < dataLeng; i++) {
			PhotoItem item = data0[i];
			if (!StringUtils.isEmpty(item.getImgPath())) {
				if (StringUtils.isEmpty(item.getId())) {
					dataNeetToUpload.add(item);
				}
			}

			PhotoItem item1 = data1[i];
			if (!StringUtils.isEmpty(item1.getImgPath())) {
				if (StringUtils.isEmpty(item1.getId())) {
					dataNeetToUpload.add(item1);
				}
			}

			PhotoItem item2 = data2[i];
			if (!StringUtils.isEmpty(item2.getImgPath())) {
				if (StringUtils.isEmpty(item2.getId())) {
					dataNeetToUpload.add(item2);
				}
			}

			PhotoItem item3 = data3[i];
			if (!StringUtils.isEmpty(item3.getImgPath())) {
				if (StringUtils.isEmpty(item3.getId())) {
					dataNeetToUpload.add(item3);
				}
			}

			PhotoItem item4 = data4[i];
			if (!StringUtils.isEmpty(item4.getImgPath())) {
				if (StringUtils.isEmpty(item4.getId())) {
					dataNeetToUpload.add(item4);
				}
			}

			PhotoItem item5 = data5[i];
			if (!StringUtils.isEmpty(item5.getImgPath())) {
				if (StringUtils.isEmpty(item5.getId())) {
					dataNeetToUpload.add(item5);
				}
			}
		}
	}

	/**
	 * Finishes with result code 100 and the serialised groups under jsonStr. It runs both when
	 * nothing needs uploading and after the last upload.
	 */
	private void noticeToWeb() {
		String json = getJsonStr();
		Intent intent = new Intent();
		intent.putExtra("jsonStr", json);
		setResult(100, intent);
		finish();
	}

	/**
	 * Builds one array per group under the keys PhotoGroup1 to PhotoGroup6, each entry holding id
	 * and img. Only items with an id are included, so a photo whose upload did not finish is left
	 * out. A group with no such items still appears as an empty array.
	 */
	private String getJsonStr() {
		JSONObject json = new JSONObject();
		try {
			JSONArray list0 = new JSONArray();
			for (int i = 0; i < dataLeng; i++) {
				PhotoItem item = data0[i];
				if (!StringUtils.isEmpty(item.getId())) {
					JSONObject j = new JSONObject();
					j.put("id", item.getId());
					j.put("img", item.getImgUrl());
					list0.put(j);
				}
			}
			json.put("PhotoGroup1", list0);

			JSONArray list1 = new JSONArray();
			for (int i = 0; i < dataLeng; i++) {
				PhotoItem item1 = data1[i];
				if (!StringUtils.isEmpty(item1.getId())) {
					JSONObject j = new JSONObject();
					j.put("id", item1.getId());
					j.put("img", item1.getImgUrl());
					list1.put(j);
				}
			}
			json.put("PhotoGroup2", list1);

			JSONArray list2 = new JSONArray();
			for (int i = 0; i < dataLeng; i++) {
				PhotoItem item2 = data2[i];
				if (!StringUtils.isEmpty(item2.getId())) {
					JSONObject j = new JSONObject();
					j.put("id", item2.getId());
					j.put("img", item2.getImgUrl());
					list2.put(j);
				}
			}
			json.put("PhotoGroup3", list2);

			JSONArray list3 = new JSONArray();
			for (int i = 0; i < dataLeng; i++) {
				PhotoItem item3 = data3[i];
				if (!StringUtils.isEmpty(item3.getId())) {
					JSONObject j = new JSONObject();
					j.put("id", item3.getId());
					j.put("img", item3.getImgUrl());
					list3.put(j);
				}
			}
			json.put("PhotoGroup4", list3);

			JSONArray list4 = new JSONArray();
			for (int i = 0; i < dataLeng; i++) {
				PhotoItem item4 = data4[i];
				if (!StringUtils.isEmpty(item4.getId())) {
					JSONObject j = new JSONObject();
					j.put("id", item4.getId());
					j.put("img", item4.getImgUrl());
					list4.put(j);
				}
			}
			json.put("PhotoGroup5", list4);

			JSONArray list5 = new JSONArray();
			for (int i = 0; i < dataLeng; i++) {
				PhotoItem item5 = data5[i];
				if (!StringUtils.isEmpty(item5.getId())) {
					JSONObject j = new JSONObject();
					j.put("id", item5.getId());
					j.put("img", item5.getImgUrl());
					list5.put(j);
				}
			}
			json.put("PhotoGroup6", list5);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * Fills items by array position: entry i of PhotoGroupN goes to slot i of group N-1, at most
	 * six per group. Missing fields become empty strings through optString. An entry that is not
	 * an object throws, which stops parsing and leaves the later groups unfilled.
	 */
	private void parseJsonData() {
		boolean isNull = StringUtils.isEmpty(theJsonStr);
		try {
			if (!isNull) {
				JSONObject json = new JSONObject(theJsonStr);

				JSONArray list0 = json.optJSONArray("PhotoGroup1");
				if (list0 != null) {
					if (list0.length() > 0) {
						for (int i = 0; i < list0.length(); i++) {
							if (i >= 6) {
								break;
							}
							JSONObject j = list0.getJSONObject(i);
							PhotoItem item = data0[i];
							item.setType("1");
							item.setImgUrl(j.optString("img"));
							item.setId(j.optString("id"));
						}
					}
				}

				JSONArray list1 = json.optJSONArray("PhotoGroup2");
				if (list1 != null) {
					if (list1.length() > 0) {
						for (int i = 0; i < list1.length(); i++) {
							if (i >= 6) {
								break;
							}
							JSONObject j = list1.getJSONObject(i);
							PhotoItem item = data1[i];
							item.setType("2");
							item.setImgUrl(j.optString("img"));
							item.setId(j.optString("id"));
						}
					}
				}

				JSONArray list2 = json.optJSONArray("PhotoGroup3");
				if (list2 != null) {
					if (list2.length() > 0) {
						for (int i = 0; i < list2.length(); i++) {
							if (i >= 6) {
								break;
							}
							JSONObject j = list2.getJSONObject(i);
							PhotoItem item = data2[i];
							item.setType("3");
							item.setImgUrl(j.optString("img"));
							item.setId(j.optString("id"));
						}
					}
				}

				JSONArray list3 = json.optJSONArray("PhotoGroup4");
				if (list3 != null) {
					if (list3.length() > 0) {
						for (int i = 0; i < list3.length(); i++) {
							if (i >= 6) {
								break;
							}
							JSONObject j = list3.getJSONObject(i);
							PhotoItem item = data3[i];
							item.setType("4");
							item.setImgUrl(j.optString("img"));
							item.setId(j.optString("id"));
						}
					}
				}

				JSONArray list4 = json.optJSONArray("PhotoGroup5");
				if (list4 != null) {
					if (list4.length() > 0) {
						for (int i = 0; i < list4.length(); i++) {
							if (i >= 6) {
								break;
							}
							JSONObject j = list4.getJSONObject(i);
							PhotoItem item = data4[i];
							item.setType("5");
							item.setImgUrl(j.optString("img"));
							item.setId(j.optString("id"));
						}
					}
				}

				JSONArray list5 = json.optJSONArray("PhotoGroup6");
				if (list5 != null) {
					if (list5.length() > 0) {
						for (int i = 0; i < list5.length(); i++) {
							if (i >= 6) {
								break;
							}
							JSONObject j = list5.getJSONObject(i);
							PhotoItem item = data5[i];
							item.setType("6");
							item.setImgUrl(j.optString("img"));
							item.setId(j.optString("id"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
