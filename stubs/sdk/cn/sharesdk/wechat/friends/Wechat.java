package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's Wechat platform: its name, which the app passes to OnekeyShare. */
public class Wechat {
	public static final String NAME = "Wechat";
}
