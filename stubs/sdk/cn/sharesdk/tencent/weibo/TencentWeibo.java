package cn.sharesdk.tencent.weibo;

/** Stand-in for ShareSDK's TencentWeibo platform: its name, which the app passes to OnekeyShare. */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
