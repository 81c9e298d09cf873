package com.dalralio.lawyerapp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Messages: 1 share done, 2 share failed, 3 share cancelled (from ShareActionListener),
 * 4 the picture is ready and obj holds its path (from ShareTask and ImageLoadCallback).
 */
class ShareMessageHandler extends Handler {
	final ShareHelper shareHelper;

	ShareMessageHandler(ShareHelper shareHelper) {
		super(Looper.getMainLooper());
		this.shareHelper = shareHelper;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			CommonUtils.showShortToast(shareHelper.context, "分享成功");
			break;
		case 2:
			CommonUtils.showShortToast(shareHelper.context, "分享失败");
			break;
		case 3:
			CommonUtils.showShortToast(shareHelper.context, "分享已取消");
			break;
		case 4:
			CommonUtils.dismissLoadingDialog();
			shareHelper.shareNow((String) msg.obj);
			break;
		}
	}
}
