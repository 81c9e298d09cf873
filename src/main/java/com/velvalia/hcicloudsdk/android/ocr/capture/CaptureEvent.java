package com.velvalia.hcicloudsdk.android.ocr.capture;

/**
 * 拍照识别组件通知给 OCRCaptureListener 的事件
 */
public enum CaptureEvent {
    /** 开始预览 */
    CAPTURE_EVENT_PREVIEW_BEGIN,
    /** 聚焦成功 */
    CAPTURE_EVENT_FOCUS_SUCCESS,
    /** 预览帧中检测到证件四角 */
    CAPTURE_EVENT_PREVIEW_DETECT_CORNER_POINTS_SUCCESS,
    /** 预览帧可以识别 */
    CAPTURE_EVENT_PREVIEW_DETECT_CAN_BE_RECOGNIZE_SUCCESS,
    /** 拍照完成 */
    CAPTURE_EVENT_CAPTURE_FINISH,
    /** 拍得的图片交给调用者（onCaptureEventCapturing） */
    CAPTURE_EVENT_CAPTURING,
    /** 识别完成（onCaptureEventRecogFinish） */
    CAPTURE_EVENT_RECOGNIZE_FINISH,
    /** 摄像头出错（onCaptureEventError） */
    CAPTURE_EVENT_CAMERA_ERROR,
    /** 识别出错（onCaptureEventError） */
    CAPTURE_EVENT_RECOGNIZE_ERROR
}
