package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's WXWebpageObject: the web page a share message points at. */
public class WXWebpageObject {
	public String webpageUrl;
}
