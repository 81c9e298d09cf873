package com.velvalia.hcicloudsdk.android.ocr.capture;

import com.velvalia.hcicloudsdk.common.ocr.OcrCornersResult;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogResult;

/**
 * 拍照识别组件的回调，均在主线程调用
 */
public interface OCRCaptureListener {

    /** 状态变化 */
    void onCaptureEventStateChange(CaptureEvent captureEvent);

    /** 出错，errorCode 见 CaptureErrCode */
    void onCaptureEventError(CaptureEvent captureEvent, int errorCode);

    /** 识别完成 */
    void onCaptureEventRecogFinish(CaptureEvent captureEvent, OcrRecogResult recogResult);

    /** 拍得图片（JPEG），ocrCornersResult 为预览时检测到的四角，没有时为 null */
    void onCaptureEventCapturing(CaptureEvent captureEvent, byte[] imageData, OcrCornersResult ocrCornersResult);
}
