package com.iflytek.cloud;

/** Stand-in for iFlytek's SpeechError: the error a cloud request ends with. */
public class SpeechError extends Exception {
	/** 服务不可用 */
	public static final int SERVICE_NOT_AVAILABLE = 503;

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + "（错误码：" + errorCode + "）" : getMessage();
	}
}
