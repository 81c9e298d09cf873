package cn.sharesdk.tencent.qzone;

/** Stand-in for ShareSDK's QZone platform: its name, which the app passes to OnekeyShare. */
public class QZone {
	public static final String NAME = "QZone";
}
