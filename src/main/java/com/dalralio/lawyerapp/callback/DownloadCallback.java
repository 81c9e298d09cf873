package com.dalralio.lawyerapp.callback;

/**
 * 文件下载回调函数
 */
public interface DownloadCallback {
	/**
	 * 下载成功的回调函数
	 */
	public void downloadSuccess(String msg);

	/**
	 * 下载错误信息回调
	 * 
	 * @param msg
	 */
	public void downloadFail(String msg);

	/**
	 * 更新下载进度
	 */
	public void updatePro(int progress);

}
