/*
 * Worker-thread body that makes sure the target file exists, streams downloadUrl into it and posts
 * one result message to the service handler.
 */
package com.dalralio.lawyerapp.service;

import android.os.Message;

class DownloadRunnable implements Runnable {
    final MyDownloadServive service;
    Message message;

    DownloadRunnable(MyDownloadServive mydownloadservive) {
        service = mydownloadservive;
        // The message is obtained once, when the runnable is built, so each instance can report a
        // single result.
        message = service.handler.obtainMessage();
    }

    public void run() {
        try {
            if (!service.targetFile.exists())
                service.targetFile.createNewFile();
            // Only a positive return counts as success. A return of 0 or less sends no message at
            // all.
            if (service.downloadToFile(service.downloadUrl, service.targetFile) > 0L) {
                message.what = 1;
                service.handler.sendMessage(message);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any exception, including one from createNewFile, is reported as failure with what 3.
            message.what = 3;
            service.handler.sendMessage(message);
        }
    }
}
