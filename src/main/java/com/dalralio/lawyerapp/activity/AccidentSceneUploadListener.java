/*
 * Handles each response in the activity's sequential photo upload. A response tagged 21 whose JSON
 * has result success and a non-empty imageid writes the id, and a URL built from the returned
 * path, onto the queue entry at nowUploadIndex. It then advances the index and starts the next
 * upload. Any other outcome, or a transport error, closes the loading dialog, shows a message and
 * reattaches the save listener. Items already uploaded keep their ids, so a retry queues only the
 * rest.
 */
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

class AccidentSceneUploadListener implements ApiCallback {
   final AccidentScenePhotoActivity activity;   
   
   AccidentSceneUploadListener(AccidentScenePhotoActivity activity){
      this.activity = activity;
	} 

	public void onCancel() {
		
	}

	@Override
	public void onComplete(String response, int type) {
		if (type == 21) {
			CommonUtils.logDebug("AccidentScenePhotoActivity", "UserImageAdd reponse:"
					+ response);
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
						imgUrl = "https://app.example/api/" + path;
					} else {
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(activity, "图片上传失败");
						activity.tv_save.setOnClickListener(activity);
						return;
					}
				} catch (JSONException e) {
					// A parse failure leaves imageid empty, which falls through to the failure
					// branch below.
					e.printStackTrace();
					imgUrl = "";
				}

				if (!StringUtils.isEmpty(imageid)) {
					((PhotoItem) activity.dataNeetToUpload.get(activity.nowUploadIndex))
							.setId(imageid);
					((PhotoItem) activity.dataNeetToUpload.get(activity.nowUploadIndex)).setImgUrl(imgUrl);
					activity.nowUploadIndex++;
					activity.beginUpload();
				} else {
					CommonUtils.dismissLoadingDialog();
					CommonUtils.showShortToast(activity, "图片上传失败");
					activity.tv_save.setOnClickListener(activity);
				}
			} else {
				CommonUtils.showShortToast(activity, "图片上传失败");
				CommonUtils.dismissLoadingDialog();
				activity.tv_save.setOnClickListener(activity);
			}
		}
	}
	
	@Override
	public void onError(Exception error, int type) {
		activity.tv_save.setOnClickListener(activity);
		CommonUtils.dismissLoadingDialog();
		// An unknown API error shows a dialog in addition to the toast below.
		if (error instanceof ApiUnknownException) {
			DialogUtils.showErrorDialog(activity,
					error.getMessage());
		}
		if (error instanceof ApiErrorException) {
			CommonUtils.showShortToast(activity,
					activity.getString(R.string.not_network));
		} else {
			CommonUtils.showShortToast(activity,
					activity.getString(R.string.link_fall));
		}
	}
}
