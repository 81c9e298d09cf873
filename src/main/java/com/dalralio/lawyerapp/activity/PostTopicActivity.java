/*
 * Lets the user write a forum topic with a title, a body and at most one picture from the gallery
 * or camera, then publishes it. A picture comes back through onActivityResult, which adds its path
 * to localImgPahts, redraws the thumbnails with show_img and raises iv_num. On publish, checkInfo
 * validates the text. If no picture is attached, post_msg sends the topic (request 106) right
 * away. Otherwise post_pic uploads each picture (request 21), and the last successful upload sends
 * the topic with the collected image URLs.
 */
package com.dalralio.lawyerapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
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

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTopicActivity extends BaseActivity {
	ImageView back;
	TextView tv_fabiao;
	private ImageView iv_add;
	/**
	 * Count of attached images: raised after each gallery or camera result and lowered on delete.
	 * The add button opens the picker only while it is below 1.
	 */
	int iv_num;
	private EditText ed_title;
	private EditText ed_msg;
	/**
	 * Three thumbnail slots. show_img fills slot i from localImgPahts index i, so the path list
	 * must never hold more than three entries.
	 */
	private ImageView[] ivs = new ImageView[3];
	/**
	 * Folder for camera output and for the compressed copies made before upload. onCreate creates
	 * it if it is missing.
	 */
	String imghead_dir=AppConfig.externalDir +"/"+"LawyerApp"+"/"+"publish";
	/**
	 * Local file paths of the attached images, in display order. A thumbnail's tag is its index in
	 * this list.
	 */
	List localImgPahts = new ArrayList();
	/**
	 * File the camera is told to write to. It is set just before the camera starts so that result
	 * code 12 can add it.
	 */
	String cameraPathTs="";
    /**
     * Absolute image URLs collected from upload responses. post_pic clears it before each batch.
     */
    List post_img = new ArrayList();
	/**
	 * Uploads still awaited. post_pic sets it to the number of paths, and each successful upload
	 * lowers it. At zero the topic is sent.
	 */
	int post_num;
	
	private String  postMsg="",title="";

	
	
	private View.OnClickListener viewOnClickListener_pic = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the list index that show_img set, so the delete dialog removes the
			// matching path.
			int tag = (Integer) view.getTag();
			showDeleteImgDialog(PostTopicActivity.this,tag);
		}
	};
	
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				CommonUtils.hideKeyboard(PostTopicActivity.this, back);
				finishActivity();
				break;
			case R.id.tv_fabiao:
				
				// The loading dialog stays up until a response or error handler dismisses it. An
				// empty images string makes post_msg leave out the image parameter.
				if(checkInfo()){
					CommonUtils.showLoadingDialog(PostTopicActivity.this, getString(R.string.wait));
					//先上传图片 获取 图片URL在发送到服务器
					if(localImgPahts.size()==0)
						post_msg("");
					else
					post_pic();
				}
				break;
			case R.id.iv_add:
				// Only one picture is allowed; further taps just show a toast.
				if (iv_num < 1)
					showDialogUserImgAlter(PostTopicActivity.this);
				else
					Toast.makeText(PostTopicActivity.this, "最多只能添加一张图片",
							Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}

		}
	};

	  /**
	   * Stores the trimmed title and body in fields and fails on the first empty one. The title is
	   * checked first, so at most one toast appears.
	   */
	  final boolean checkInfo() {
			title = ed_title.getText().toString().trim();
			postMsg = ed_msg.getText().toString().trim();
			boolean result = true;
			if (title.equals("")) {
				result = false;
				CommonUtils.showShortToast(this, "标题不能为空");
			} else if (postMsg.equals("")) {
				result = false;
				CommonUtils.showShortToast(this, getString(R.string.topiccontent_empty_string));
			}
			return result;
		}
	
	
	private void findview() {
		back = (ImageView) this.findViewById(R.id.iv_back);
		tv_fabiao = (TextView) findViewById(R.id.tv_fabiao);
		back.setOnClickListener(viewOnClickListener);
		tv_fabiao.setOnClickListener(viewOnClickListener);
		
		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_msg = (EditText) findViewById(R.id.ed_msg);
		
		
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(viewOnClickListener);
		ivs[0]=(ImageView) findViewById(R.id.iv_num1);
		ivs[1]=(ImageView) findViewById(R.id.iv_num2);
		ivs[2]=(ImageView) findViewById(R.id.iv_num3);
		ivs[0].setVisibility(View.GONE);
		ivs[1].setVisibility(View.GONE);
		ivs[2].setVisibility(View.GONE);
		
		ivs[0].setOnClickListener(viewOnClickListener_pic);
		ivs[1].setOnClickListener(viewOnClickListener_pic);
		ivs[2].setOnClickListener(viewOnClickListener_pic);
		iv_num = 0;
	}
	
	
	 /**
	  * Wraps post_img as {"images":[...]}; for example, one upload gives {"images":["<url>"]}. If
	  * a JSONException occurs, whatever was built so far is still returned.
	  */
	 final String getJsonImgStrs() {
			JSONObject json = new JSONObject();
			try {
				// 创建jsonArray
				JSONArray labels = new JSONArray();
				for (int i = 0; i < post_img.size(); i++) {
					labels.put(post_img.get(i));
				}
				json.put("images", labels);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}

	
	  /**
	   * Hides all three slots first, then shows one per path. This way a slot left over after a
	   * delete disappears, and the remaining images shift down to fill the gap.
	   */
	  final void show_img(){
		  for(int i=0; i<3; i++){
			  ivs[i].setVisibility(View.GONE);
		  }
		  for(int i=0; i<localImgPahts.size();i++){
		  String s = (String)localImgPahts.get(i);
			ImageLoader.getInstance().displayImage("file://"+s, ivs[i]);
			ivs[i].setTag(i);
			ivs[i].setVisibility(View.VISIBLE);
		}

	  }
	
	
	/**
	 * Multipart upload whose response reaches httpListener as code 21. If the file cannot be
	 * attached, the exception is printed and the request is still sent.
	 */
	private void uplaodHeadImageFile(File file) {
		
		RequestParams params = ApiClient.createParams("Upload_img"); 
	    params.put("token", MyApplication.getInstance().getUser().getToken());
		params.put("type", "image");
		params.put("filename", "image");
        try {
			params.put("image", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
        ApiClient.sendRequest("https://api.example/service/index.php", 21, params, httpListener); 
	}
	 /**
	  * EXTRA_OUTPUT makes the camera write the photo to filepath instead of returning it in the
	  * Intent. The result comes back as request code 12.
	  */
	 public void ToCamera(Context context, Uri filepath) {
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, filepath);
		
		 ((Activity) context).startActivityForResult(intent, 12);
	 }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 CommonUtils.logDebug("PostTopic", "onActivityResult requestCode:"+requestCode +"  resultCode:"+resultCode);
		 // For a gallery result, the content URI is resolved to a file path through the DATA
		 // column. A null URI, a null or empty cursor, or a missing column adds nothing and leaves
		 // iv_num unchanged.
		 if (requestCode == 11) {
		 //相册
		 if (data != null && resultCode == RESULT_OK) {
			 Uri uri = data.getData();
                     //通过URI读出图片的真实路径
			 String[] proj = {MediaStore.Images.Media.DATA};
                     Cursor cursor = uri == null ? null : getContentResolver().query(uri, proj, null, null, null);
			 String img_path = null;
			 if (cursor != null) {
			 if (cursor.moveToFirst()) {
			 int column_index = cursor.getColumnIndex(proj[0]);
			 if (column_index >= 0)
			 img_path = cursor.getString(column_index);
			 }
			 cursor.close();
			 }
			 if (img_path != null) {
			 localImgPahts.add(img_path);
		  show_img(); 
		  iv_num++;
			 }
		 }
		 } else if (requestCode == 12 && resultCode == RESULT_OK) {
			   localImgPahts.add(cameraPathTs); 
			 show_img();
		 iv_num++;
		 }
	 }

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.uesrposttopic_activity);
		 findview();
		 // File.mkdir creates only the last folder, so the parent folders must already exist.
		 File dir_head_img = new File(imghead_dir);
			if (!dir_head_img.exists()) {
				dir_head_img.mkdir();
			}
	 }

	 private ApiCallback httpListener = new ApiCallback() {


		 @Override
		 public void onComplete(String result, int loadedFrom) {
		  tv_fabiao.setClickable(true);

		  if(loadedFrom == 21){
			  boolean successful = false;
			  JSONObject json;
			 try {
				json = new JSONObject(result );
				if (json.optString("result").equals("success")) {
					successful = true;
				JSONObject json1 = json.optJSONObject("data");
				// The server returns a relative path, which is prefixed with the service base
				// address to form the stored URL.
				String img ="https://api.example/service/"+ json1.optString("path");
				post_img.add(img);
				
				// Only the upload that brings the count to zero sends the topic; for example, with
				// one image, 1 becomes 0 and post_msg runs. A failed upload never lowers the
				// count, so the topic is not sent.
				post_num--;
				if(post_num == 0){
				post_msg(getJsonImgStrs());
				successful = true;
				}
				} 
				} catch (JSONException e) {
				e.printStackTrace();
				}
				// Reached when the result is not "success" or the JSON cannot be parsed.
				if (!successful) {
				 CommonUtils.dismissLoadingDialog();
				 tv_fabiao.setClickable(true);
				 CommonUtils.showShortToast(PostTopicActivity.this, "上传图片失败");
				 }
			  }
		  // Topic response: on success it returns result code 100 to the caller and closes.
		  // Otherwise it shows the server's "reason" text.
		  if(loadedFrom == 106){
			  CommonUtils.dismissLoadingDialog();
				try {
					JSONObject json = new JSONObject(result);
					if (json.optString("result").equals("success")) {
						Toast.makeText(PostTopicActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
						setResult(100);
						finishActivity();
					} else 
						CommonUtils.showShortToast(PostTopicActivity.this,json.optString("reason"));
				} catch (JSONException e1) {
					e1.printStackTrace();
					CommonUtils.showShortToast(PostTopicActivity.this, getString(R.string.link_fall));
				}
		  }
 			}
		 @Override
		 public void onError(Exception error, int loadedFrom) {
			 CommonUtils.dismissLoadingDialog();
			 tv_fabiao.setClickable(true);
			 if (error instanceof ApiUnknownException) {   
			 DialogUtils.showErrorDialog(PostTopicActivity.this, error.getMessage());
			 }

			 if (error instanceof ApiErrorException) {   
			 CommonUtils.showShortToast(PostTopicActivity.this, getString(R.string.not_network));
			 }else{
			  CommonUtils.showShortToast(PostTopicActivity.this, getString(R.string.link_fall));
			 } 



		 }

		 public void onCancel() {

		 }

	 };
	 
	 
	 
	 

	 /**
	  * The title and body are read again from the fields. utype is "1" when the user type is "0"
	  * and "2" otherwise, and typeid is always "1". The response comes back as code 106.
	  */
	 protected void post_msg(String images) { 
		 
		 title = ed_title.getText().toString().trim();
		 postMsg = ed_msg.getText().toString().trim();
		 RequestParams params = ApiClient.createParams("forum_add");
		 if(MyApplication.getInstance().getUser().getUserType().equals("0"))
			 params.put("utype", "1");
		 else 
			 params.put("utype", "2");
		 params.put("token", MyApplication.getInstance().getUser().getToken());
		 params.put("typeid", "1");
		 params.put("title", title);
		 if(!images.equals(""))
		 {
			 Log.d("AAA", "images:"+images); 
			 params.put("image", images); 
		 }
		 params.put("content", postMsg); 
		 ApiClient.sendRequest("https://api.example/service/index.php", 106, params, httpListener);

		}  
	
	
	
	 
	 /*
	  * 圖片上傳
	  */
	 protected void post_pic() {
		 
    	 // The count is set before any upload starts. Each image is scaled to screen width,
    	 // compressed at quality 60, saved under a timestamped name in imghead_dir and uploaded,
    	 // with publish disabled meanwhile.
    	 post_img.clear();
		 post_num=localImgPahts.size();
		  for(int i=0; i<localImgPahts.size();i++){

			  String s = (String)localImgPahts.get(i);
			  tv_fabiao.setClickable(false);
			  uplaodHeadImageFile(BitmapUtils.compressAndSave(BitmapUtils.loadScaledImage(   
						 s, AppConfig  
						.getScreenWidth(PostTopicActivity.this)), 60,  
						imghead_dir, System.currentTimeMillis()+ ".jpg"));
			  
		}  
	 }

	 
	 /**
	  * 选择本地图片
	  */
	  public void selectPic(Context context) {
	 	// Opens the system image picker; its result comes back as request code 11.
	 	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	 	((Activity)context).startActivityForResult(intent, 11);

	 	} 
	  
   /**
    * In this dialog, the btn_locationImg button only closes it, and the btn_photo button removes
    * the image at index i and redraws the thumbnails.
    */
   protected void showDeleteImgDialog(Context context, final int i) {
	   
	  final Dialog dialog = new Dialog(context, R.style.custom_dialog);
	    dialog.setContentView(R.layout.dialog_del_pricture);
	    dialog.setCanceledOnTouchOutside(true);
	    Button photoButton = (Button) dialog.findViewById(R.id.btn_locationImg);
	    Button locationButton = (Button) dialog.findViewById(R.id.btn_photo);
	    
	    photoButton.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View view) {
	           dialog.dismiss();
	          }
	         });
	    
	    locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             iv_num--;
             localImgPahts.remove(i);
             show_img();
             dialog.dismiss(); 
            }
           });
	    dialog.show();
   }
	  
	 
		/**
		 * The btn_locationImg button opens the gallery. The btn_photo button builds a timestamped
		 * path in imghead_dir, stores it in cameraPathTs and starts the camera.
		 */
		public void showDialogUserImgAlter(final Context context) {
			final Dialog dialog = new Dialog(context, R.style.custom_dialog);
			   dialog.setContentView(R.layout.dialog_select_pricture);
			    dialog.setCanceledOnTouchOutside(true);
			    Button photoButton = (Button) dialog.findViewById(R.id.btn_locationImg);
			    Button locationButton = (Button) dialog.findViewById(R.id.btn_photo);
			    photoButton.setOnClickListener(new View.OnClickListener() {
			          @Override
			          public void onClick(View view) {
			          selectPic(context);
			          dialog.dismiss();
			          }
			         });
			    locationButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		             cameraPathTs = imghead_dir+"/"+ System.currentTimeMillis()
									+ ".jpg";
		             Uri filepath = Uri.parse("file://" + cameraPathTs);
		             ToCamera(context,filepath);
		             dialog.dismiss(); 
		            }
		           });
			    dialog.show();
		}
	  
	  
	  
  
}
