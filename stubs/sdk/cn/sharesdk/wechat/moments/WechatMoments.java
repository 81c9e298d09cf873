package cn.sharesdk.wechat.moments;

/** Stand-in for ShareSDK's WechatMoments platform: its name, which the app passes to OnekeyShare. */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
