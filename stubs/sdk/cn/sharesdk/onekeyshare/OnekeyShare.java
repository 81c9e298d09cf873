package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's OnekeyShare. Sharing is not rebuilt: it keeps what the app sets, and
 * show() reports to the callback, on the main thread, that nothing was shared (onError).
 */
public class OnekeyShare {
	private static final int ACTION_SHARE = 1;

	private String platform;
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setUrl(String url) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		final PlatformActionListener listener = callback;
		if (listener == null) {
			return;
		}
		final Platform target = new Platform(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(target, ACTION_SHARE, new IllegalStateException("分享服务不可用，未分享"));
			}
		});
	}
}
