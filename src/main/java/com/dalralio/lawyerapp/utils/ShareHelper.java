/*
 * Shares a ListItem to Sina Weibo, QQ and WeChat. The Weibo and QQ entry points record the item,
 * and shareToPlatform picks an image source. It either posts a path to handler as message 4,
 * starts ShareTask on a new thread, or loads a network image through ImageLoadCallback; shareNow
 * then fills an OnekeyShare panel whose results return through ShareActionListener. The WeChat
 * entry points send a webpage request through the WeChat SDK with an optional thumbnail.
 * shareData, shareTarget and hasShareImage persist between calls.
 */
package com.dalralio.lawyerapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.ListItem;
import com.dalralio.lawyerapp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ShareHelper {
	Context context;
	/**
	 * Holds the most recently constructed helper, because the constructor itself assigns it.
	 */
	public static ShareHelper instance = null; // 全局单例实例
	private IWXAPI wxApi = null;
	private ListItem shareData;
	private String shareTarget = "";
	/**
	 * Set by showOneKeyShare once an existing shareImg.jpg has been attached; shareToPlatform then
	 * reuses that file.
	 */
	private boolean hasShareImage = false;
	private PlatformActionListener platformListener = new ShareActionListener(this);

	public ShareHelper(Context context) {
		this.context = context;
		instance = this;
		initWeChat();
	}

	// 获取单例，换了页面时为该页面新建
	public static synchronized ShareHelper getInstance(Context context) {
		// The context is compared by reference, so a different Activity gets a fresh helper and
		// the previous state is dropped.
		if (instance == null || instance.context != context) {
			instance = new ShareHelper(context);
		}
		return instance;
	}

	/**
	 * Receives codes 1 to 3 from ShareActionListener and code 4 from shareToPlatform.
	 */
	Handler handler = new ShareMessageHandler(this);

	/**
	 * Each call starts a new thread running ShareTask with the given directory and file name.
	 */
	final void shareInBackground(Context context, String dir, String fileName) {
		Log.d("", "sharesdk---333");
		ShareTask task = new ShareTask(this, dir, fileName, context);
		Thread thread = new Thread(task);
		thread.start();
	}

	private void loadImageAndShare(Context context, String imgUrl, String path, String localImg, String shareImage) {
		Log.d("", "sharesdk---222");
		// A blank URL or the literal "empty" falls back to the local image. Otherwise the image
		// loads asynchronously and ImageLoadCallback continues the share.
		if (StringUtils.isEmpty(imgUrl) || imgUrl.equals("empty")) {// 没有设置网络图片
			shareInBackground(context, path, localImg);
		} else { // 有网络图片--加载后分享
			ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadCallback(this, context, path, localImg, shareImage));
		}

	}

	private void shareToPlatform(String target) {
		shareTarget = target;
		// Image sources are tried in this order: a previously attached shareImg.jpg, the logo when
		// isEnabled, the local path in getHint, the network URL in getExtra, then the logo.
		// Without isSelected, shareNow runs at once with an empty path.
		if (shareData.isSelected()) {
			// 显示加载框
			CommonUtils.showLoadingDialog(context, "");
			Log.d("", "sharesdk---toShare--isShareImg");
			String path = AppConfig.externalDir + "/" + "LawyerApp";
			// 判断是否有分享图片
			if (hasShareImage) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = path + "/" + "shareImg.jpg";
				handler.sendMessage(msg);
			} else if (shareData.isEnabled()) {// 是否使用默认logo
				shareInBackground(context, path, "logo.png");
			} else if (!StringUtils.isEmpty(shareData.getHint())) {// 判断是否有本地图片
				Message msg = new Message();
				msg.what = 4;
				msg.obj = shareData.getHint();
				handler.sendMessage(msg);
			} else if (!StringUtils.isEmpty(shareData.getExtra())) {// 判断是否有网络图片
				// Requests a square image of 150 dp converted to pixels, naming shareImg.jpg as
				// the target and logo.png as the fallback.
				int size = CommonUtils.dpToPx(context, 150.0F);
				String url = ImageOptions.buildImageUrl(shareData.getExtra(), size, size, 0);
				Log.d("", "sharesdk---imgUrl:" + url);
				loadImageAndShare(context, url, path, "logo.png", "shareImg.jpg");
			} else { // 使用默认logo
				shareInBackground(context, path, "logo.png");
			}
		} else { // 不需要分享图片
			shareNow("");
		}
	}

	/**
	 * The text argument becomes the panel title and the title argument its body text. silent only
	 * sets setShareFromQQAuthSupport, while setSilent stays false.
	 */
	private void showOneKeyShare(String platform, boolean silent, String text, String title, String url, String imagePath) {
		Log.d("", "sharesdk---toShare2 ");
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); // 关闭sso授权
		oks.setSilent(false); // 弹出分享界面
		oks.setDialogMode(); // 启用popwindow样式
		// 集成平台图标和名称
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		oks.setTitle(text); // title-- 新浪微博没有标题
		oks.setTitleUrl(url);
		oks.setText(title); // text-- 新浪微博没有标题
		// An empty URL gets a fixed default only when an image is shared; otherwise no share URL
		// is set.
		if (StringUtils.isEmpty(url)) {
			if (shareData.isSelected()) {
				oks.setUrl("http://www.google.com/");
			}
		} else {
			oks.setUrl(url);
		}

		if (shareData.isSelected()) { // 是否分享图片
			File imgFile = new File(imagePath);
			// The image is attached only if the file exists. An attached shareImg.jpg sets
			// hasShareImage so the next share of the same item reuses it.
			if (imgFile.exists()) {
				oks.setImagePath("/" + imagePath);// 分享图片路径
				if (imagePath.contains("shareImg.jpg")) {
					hasShareImage = true;
				}
			}
		}

		oks.setCallback(platformListener);
		oks.setShareFromQQAuthSupport(silent);
		oks.setPlatform(platform);
		oks.show(context);
	}

	/**
	 * Compresses to PNG, where the quality value has no effect. The source is recycled only after
	 * compress has written its pixels to the stream, so the returned bytes stay valid.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Empty fields fall back in this order: text and content to the app name, title to text, url
	 * to a fixed download page. A target matching none of the branches below shares nothing.
	 */
	void shareNow(String imgUrl) {
		Log.d("", "sharesdk---nowShare");
		String defaultTitle = context.getResources().getString(R.string.app_name);
		String text = shareData.getTitle();
		String title = shareData.getSubtitle();
		String content = shareData.getSummary();
		String url = shareData.getDetail();
		if (StringUtils.isEmpty(text)) {
			text = defaultTitle;
		}
		if (StringUtils.isEmpty(content)) {
			content = defaultTitle;
		}
		if (StringUtils.isEmpty(title)) {
			title = text;
		}
		if (StringUtils.isEmpty(url)) {
			url = "http://download.example/app/download.html";
		}

		if (shareTarget.equals(SinaWeibo.NAME)) {
			showOneKeyShare(shareTarget, false, content, title, url, imgUrl); // 新浪微博--没有标题
		} else if (shareTarget.endsWith(WechatMoments.NAME)) {
			showOneKeyShare(shareTarget, false, content, text, url, imgUrl); // 朋友圈
		} else if (shareTarget.equals(Wechat.NAME)) {
			showOneKeyShare(shareTarget, false, content, text, url, imgUrl); // 微信好友
		} else if (shareTarget.equals(TencentWeibo.NAME)) {
			// The TencentWeibo target is redirected to QZone with silent set to true, whether or
			// not the QZone package is found.
			try {
				context.getPackageManager().getPackageInfo("com.qzone", 0); // 判断是否有QQ空间
				showOneKeyShare(QZone.NAME, true, content, title, url, imgUrl); // QQ空间
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装
				showOneKeyShare(QZone.NAME, true, content, title, url, imgUrl); // QQ空间
			}
		} else if (shareTarget.equals(QZone.NAME)) {
			showOneKeyShare(shareTarget, false, content, text, url, imgUrl); // QQ空间
		} else if (shareTarget.equals(QQ.NAME)) {
			showOneKeyShare(shareTarget, false, content, text, url, imgUrl); // QQ好友
		}
	}

	private String buildTransaction(final String type) {
		// Yields "webpage" followed by the current milliseconds; a null type gives the
		// milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/* 初始化微信接口 */
	public void initWeChat() {
		// Creates the WeChat API handle and registers the app id; shareWebpage calls this again if
		// wxApi is null.
		wxApi = WXAPIFactory.createWXAPI(context, "", true);
		wxApi.registerApp("");
	}

	/* 分享网页 */
	public void shareWebpage(Bitmap bitmap, String title, String content, boolean isMoment, String imgUrl) {
		if (wxApi == null) {
			initWeChat();
		}

		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		// The message links to the imgUrl argument; both WeChat entry points pass the item's
		// getDetail value.
		webpage.webpageUrl = imgUrl; // 分享的网页地址

		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		if (bitmap != null) {
			// The thumbnail is scaled to 150x150 px and sent as PNG bytes, with the scaled copy
			// recycled.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			msg.thumbData = bitmapToBytes(thumbBmp, true);
		}

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = isMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		wxApi.sendReq(req);
		Log.d("", "WXEntryActivity snedTextAndImg送2");
	}

	public void shareToSinaWeibo(ListItem shareData) {
		// Compares by reference before shareData is replaced. The same object keeps a true flag;
		// any other object, or null, clears it.
		hasShareImage &= this.shareData == shareData; // 换了分享内容时不再用上次的分享图片
		this.shareData = shareData;
		if (shareData == null) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		} else {
			this.shareToPlatform(SinaWeibo.NAME);
		}

	}

	public IWXAPI getWxApi() {
		return wxApi;
	}

	/**
	 * Steps match shareToWeChatFriends except for the moments scene. Summary becomes the message
	 * title and title its description.
	 */
	public void shareToWeChatMoments(ListItem shareData) {
		this.shareData = shareData;
		if (shareData == null) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		} else {
			// Sets WXEntryActivity's static flag before the request is sent.
			WXEntryActivity.isShareHandled = true;
			Bitmap bitmap = null;
			if (shareData.isSelected()) { // 是否分享图片
				if (shareData.isEnabled()) {// logo图
					AssetManager assetManager = context.getResources().getAssets();
					try {
						// Reads the bundled logo; an IOException leaves bitmap null, and the
						// message goes out without a thumbnail.
						InputStream stream = assetManager.open("logo.png");
						bitmap = BitmapFactory.decodeStream(stream);
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (!StringUtils.isEmpty(shareData.getHint())) {// 封面图
					// Loads the cover from the local path in getHint at half the screen width; the
					// cast requires context to be an Activity.
					bitmap = BitmapUtils.loadBitmap(shareData.getHint(), AppConfig.getScreenWidth((Activity) context) / 2f);
				}
			}
			shareData.setImage(bitmap);
			if (bitmap != null) {
				Log.d("", "sharesdk---wx_bitmap!=null");
			} else {
				Log.d("", "sharesdk---wx_bitmap==null");
			}
			this.shareWebpage(shareData.getImage(), shareData.getSummary(), shareData.getTitle(), true,
					shareData.getDetail());
		}
	}

	public void shareToWeChatFriends(ListItem shareData) {
		this.shareData = shareData;
		if (shareData == null) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		} else {
			// Same as shareToWeChatMoments, but isMoment is false, so the message goes to a
			// one-to-one chat.
			WXEntryActivity.isShareHandled = true;
			Bitmap bitmap = null;
			if (shareData.isSelected()) { // 是否分享图片
				if (shareData.isEnabled()) {// logo图
					AssetManager assetManager = context.getResources().getAssets();
					try {
						InputStream stream = assetManager.open("logo.png");
						bitmap = BitmapFactory.decodeStream(stream);
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (!StringUtils.isEmpty(shareData.getHint())) {// 封面图
					bitmap = BitmapUtils.loadBitmap(shareData.getHint(), AppConfig.getScreenWidth((Activity) context) / 2f);
				}
			}
			shareData.setImage(bitmap);
			if (bitmap != null) {
				Log.d("", "sharesdk---wx_bitmap!=null");
			} else {
				Log.d("", "sharesdk---wx_bitmap==null");
			}
			this.shareWebpage(shareData.getImage(), shareData.getSummary(), shareData.getTitle(), false,
					shareData.getDetail());
		}
	}

	/*********** QQ分享 *******************************/

	public void shareToQQ(ListItem shareData) {
		// Same reference check as in shareToSinaWeibo.
		hasShareImage &= this.shareData == shareData; // 换了分享内容时不再用上次的分享图片
		this.shareData = shareData;
		if (shareData == null) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		} else {
			this.shareToPlatform(QQ.NAME);
		}
	}
}
