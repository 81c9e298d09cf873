package com.velvalia.hcicloudsdk.android.ocr.capture;

/**
 * 拍照识别组件的状态
 */
public enum CaptureState {
    /** 未开始（初始化后、识别结束后、释放后） */
    CAPTURE_STATE_IDLE,
    /** 预览中 */
    CAPTURE_STATE_PREVIEW,
    /** 拍照前聚焦中 */
    CAPTURE_STATE_FOCUSING,
    /** 拍照中 */
    CAPTURE_STATE_CAPTURING,
    /** 已拍照，等待调用者调用识别方法 */
    CAPTURE_STATE_WAITING_USER_CALL_RECOG_METHOD,
    /** 识别中 */
    CAPTURE_STATE_RECOGNIZING
}
