package com.dalralio.lawyerapp.net;

/**
 * onComplete and onError get the requestCode passed to sendRequest, so one implementation can tell
 * requests apart.
 */
public interface ApiCallback {
	/**网络请求成功
	 * @param response 请求返回的结果
	 * @param requestCode 请求代码
	 */
	void onComplete(String response, int requestCode);

	/**网络请求失败
	 * @param error 失败的原因
	 * @param requestCode 请求代码
	 */
	void onError(Exception error, int requestCode);

	/**网络请求被取消*/
	default void onCancel() {}
}
