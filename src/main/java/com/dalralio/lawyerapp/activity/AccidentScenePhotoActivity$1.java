package com.dalralio.lawyerapp.activity;

import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.PhotoItem;
import com.dalralio.lawyerapp.net.ApiCallback;
import com.dalralio.lawyerapp.net.ApiErrorException;
import com.dalralio.lawyerapp.net.ApiUnknownException;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.DialogUtils;
import com.dalralio.lawyerapp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles upload responses. Only request type 21, sent by uplaodImageFile, is processed.
 */
class AccidentScenePhotoActivity$1 implements ApiCallback {
   final AccidentScenePhotoActivity this$0;   
   
   AccidentScenePhotoActivity$1(AccidentScenePhotoActivity accidentscenephotoactivity){
      this$0 = accidentscenephotoactivity;
	} 

	public void onCancel() {
		
	}

	@Override
	public void onComplete(String response, int type) {
		if (type == 21) {
			CommonUtils.logDebug("AccidentScenePhotoActivity", "UserImageAdd reponse:"
					+ response);
			// A literal FAIL body counts as a failed upload.
			if (!response.equalsIgnoreCase("FAIL")) {
				String imageid = "";
				String imgUrl = "";
				try {
					JSONObject retJson = new JSONObject(response);
					String result = retJson.optString("result");
					if (result.equals("success")) {
						JSONObject data = retJson.optJSONObject("data");
						imageid = data.optString("imageid");
						String path = data.optString("path");
						// The returned path is relative. The full url is stored so the grid and
						// the result JSON can use it.
						imgUrl = "https://app.example/api/" + path;
					} else {
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(this$0, "图片上传失败");
						this$0.tv_save.setOnClickListener(this$0);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					imgUrl = "";
				}

				// The result goes to the item at nowUploadIndex, which stays on the item just sent
				// until this callback advances it.
				if (!StringUtils.isEmpty(imageid)) {
					((PhotoItem) this$0.dataNeetToUpload.get(this$0.nowUploadIndex))
							.setId(imageid);
					((PhotoItem) this$0.dataNeetToUpload.get(this$0.nowUploadIndex)).setImgUrl(imgUrl);
					this$0.nowUploadIndex++;
					this$0.beginUpload();
				} else {
					CommonUtils.dismissLoadingDialog();
					CommonUtils.showShortToast(this$0, "图片上传失败");
					this$0.tv_save.setOnClickListener(this$0);
				}
			} else {
				CommonUtils.showShortToast(this$0, "图片上传失败");
				CommonUtils.dismissLoadingDialog();
				this$0.tv_save.setOnClickListener(this$0);
			}
		}
	}
	
	@Override
	public void onError(Exception error, int type) {
		// Save is enabled again so the upload can be retried.
		this$0.tv_save.setOnClickListener(this$0);
		CommonUtils.dismissLoadingDialog();
		if (error instanceof ApiUnknownException) {
			DialogUtils.showErrorDialog(this$0,
					error.getMessage());
		}
		if (error instanceof ApiErrorException) {
			CommonUtils.showShortToast(this$0,
					this$0.getString(R.string.not_network));
		} else {
			CommonUtils.showShortToast(this$0,
					this$0.getString(R.string.link_fall));
		}
	}
}
