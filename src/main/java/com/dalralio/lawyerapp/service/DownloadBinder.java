/*
 * Binder given to bound clients so they can reach the download service instance it wraps and call
 * it directly.
 */
package com.dalralio.lawyerapp.service;

import android.os.Binder;

public class DownloadBinder extends Binder {
    final MyDownloadServive service;

    public DownloadBinder(MyDownloadServive mydownloadservive) {
        service = mydownloadservive;
    }

    public MyDownloadServive getService() {
        return service;
    }
}
