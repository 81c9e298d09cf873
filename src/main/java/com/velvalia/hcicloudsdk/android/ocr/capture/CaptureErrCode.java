/*
 * Integer error codes for the OCR capture flow, held as public static final int constants that are
 * passed and compared as plain ints. CAPTURE_ERR_NONE, value 0, means the operation succeeded. The
 * other codes name the step that failed: instance setup, engine or camera initialisation, taking
 * the picture, template load or unload, starting a recognition session, recognition itself, camera
 * release, image loading, a device without a camera, opening the camera, invalid configuration, an
 * illegal state and failed auto focus.
 */
package com.velvalia.hcicloudsdk.android.ocr.capture;

public class CaptureErrCode {
    /**
     * 操作正确
     */
    public static final int CAPTURE_ERR_NONE 				= 0x0000;

    /**
     * 类实例已初始化
     */
    public static final int CAPTURE_ERR_ALREADY_INITED		= 0x0001;

    /**
     * 实例还没有建立
     */
    public static final int CAPTURE_ERR_NOT_INITED			= 0x0002;

    /**
     * 初始化引擎时出现错误
     */
    public static final int CAPTURE_ERR_ENGINE_INIT 		= 0x0003;

    /**
     * 初始化摄像头设备时出现错误
     */
    public static final int CAPTURE_ERR_DEVICE_INIT 		= 0x0004;

    /**
     * 开始拍照时出现错误
     */
    public static final int CAPTURE_ERR_CAPTURE				= 0x0005;

    /**
     * 加载模板时出现错误
     */
    public static final int CAPTURE_ERR_LOAD_TEMPLATE		= 0x0006;

    /**
     * 卸载模板时出现错误
     */
    public static final int CAPTURE_ERR_UNLOAD_TEMPLATE		= 0x0007;

    /**
     * 启动识别会话时出现错误
     */
    public static final int CAPTURE_ERR_SESSION_START 		= 0x0008;

    /**
     * 执行识别操作时出现错误
     */
    public static final int CAPTURE_ERR_RECOGNIZE 			= 0x0009;

    /**
     * 释放摄像头时出现错误
     */
    public static final int CAPTURE_ERR_RELEASE				= 0x000A;

    /**
     * 加载图片失败
     */
    public static final int CAPTURE_ERR_LOAD_IMAGE 			= 0x000A;

    /**
     * 设备没有摄像头
     */
    public static final int CAPTURE_ERR_NO_FEATURE_CAMERA 	= 0x000B;

    /**
     * 打开摄像头时出现错误
     */
    public static final int CAPTURE_ERR_CAMERA_OPEN 		= 0x000C;

    /**
     * 当前配置参数无效
     */
    public static final int CAPTURE_ERR_CONFIG_INVALID 		= 0x000D;

    /**
     * 当前状态无效
     */
    public static final int CAPTURE_ERR_STATE_ILLEGAL 		= 0x000E;

    /**
     * 自动聚焦失败
     */
    public static final int CAPTURE_ERR_AUTO_FOCUS_FAILED 		= 0x000F;
}
