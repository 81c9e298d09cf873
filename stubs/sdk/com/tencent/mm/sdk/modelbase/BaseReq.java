package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseReq: a request the app builds. */
public abstract class BaseReq {
	public String transaction;
}
