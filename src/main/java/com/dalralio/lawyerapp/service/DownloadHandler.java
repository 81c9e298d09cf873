/*
 * Applies download results posted from the worker thread to the download service on this handler's
 * thread. Message 1 means success, 2 carries a progress percent in arg1, and 3 means failure. Each
 * case updates the service's downloading flag, passes the result to the optional callback and
 * redraws the shared notification. Success, failure and any unknown what value also clear
 * downloadUrl and stop the service.
 */
package com.dalralio.lawyerapp.service;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

import com.dalralio.lawyerapp.R;

class DownloadHandler extends Handler {
    final MyDownloadServive service;

    DownloadHandler(MyDownloadServive mydownloadservive) {
        service = mydownloadservive;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1: // '\001'
                service.downloading = false;
                if (service.callback != null) {
                    service.callback.downloadSuccess(service.targetFile.getAbsolutePath());
                    // The callback is dropped after the final result, so it is told only once and
                    // the service no longer holds it.
                    service.callback = null;
                }
                // With the auto-cancel flag the finished notification goes away when tapped. Id 4
                // is reused so each update replaces the same notification.
                service.notification.flags = Notification.FLAG_AUTO_CANCEL;
                service.notification.contentView.setProgressBar(R.id.pb_notifi, 100, 100, false);
                service.notification.contentView.setTextViewText(R.id.tv_downInfo, (new StringBuilder("下载成功,文件地址：")).append(service.targetFile.getAbsolutePath()).toString());
                service.notificationManager.notify(4, service.notification);
                service.downloadUrl = null;
                // The service stops itself once the file is written, because it has no more work.
                service.stopSelf();
                return;

            // Progress keeps downloading true and keeps the callback, since more updates follow.
            // For example, arg1 45 sets the bar to 45 of 100 and the text to "下载中45%".
            case 2: // '\002'
                service.downloading = true;
                if (service.callback != null)
                    service.callback.updatePro(message.arg1);
                service.notification.contentView.setProgressBar(R.id.pb_notifi, 100, message.arg1, false);
                service.notification.contentView.setTextViewText(R.id.tv_downInfo, (new StringBuilder("下载中")).append(message.arg1).append("%").toString());
                service.notificationManager.notify(4, service.notification);
                return;

            // The failure path leaves the progress bar where it was and changes only the text. The
            // notification keeps its flags, unlike on success.
            case 3: // '\003'
                service.downloading = false;
                if (service.callback != null) {
                    service.callback.downloadFail("下载失败");
                    service.callback = null;
                }
                service.downloadUrl = null;
                service.notification.contentView.setTextViewText(R.id.tv_downInfo, "下载失败");
                service.notificationManager.notify(4, service.notification);
                service.stopSelf();
                return;
        }
        // Any what value other than 1, 2 or 3 ends up here. It resets the state and stops the
        // service without touching the callback or the notification.
        service.downloading = false;
        service.downloadUrl = null;
        service.stopSelf();
    }
}
