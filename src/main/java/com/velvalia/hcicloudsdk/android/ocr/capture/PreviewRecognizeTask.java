package com.velvalia.hcicloudsdk.android.ocr.capture;

import android.os.AsyncTask;

/**
 * Detects the card's corner points in one preview frame off the main thread and passes the
 * result, with the frame, to the callback on the main thread.
 */
final class PreviewRecognizeTask extends AsyncTask<Object, Void, Boolean> {
    private OCRCapture ocrCapture;
    private byte[] frameData;
    private int width;
    private int height;
    private DetectCornerPointsCallback callback;

    PreviewRecognizeTask(OCRCapture capture, byte[] data, int width, int height,
            DetectCornerPointsCallback detectCornerPointsCallback) {
        this.ocrCapture = capture;
        this.frameData = data;
        this.width = width;
        this.height = height;
        this.callback = detectCornerPointsCallback;
    }

    final void clearCallback() {
        callback = null;
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        return ocrCapture.detectCornerPoints(frameData, width, height);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onDetectCornerPoints2(result, frameData);
        }
    }
}
