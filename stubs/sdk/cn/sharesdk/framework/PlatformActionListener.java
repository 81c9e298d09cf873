package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for ShareSDK's PlatformActionListener: how a share reports back. */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
