/*
 * Reads an identity card in full-screen landscape using the cloud OCR capture SDK. onCreate first
 * shows a progress text with the capture button disabled. It then loads account info, initializes
 * the SDK, and checks or renews authorization. Next it picks the recognition config and starts the
 * capture component, which on success shows the preview and enables the button. A tap stops
 * capture and requests recognition. The listener saves the captured frame, and for some cap keys
 * it runs recognition itself. It then parses the XML result for the ID number and name, returning
 * both with result code 100 or finishing with a failure toast. onDestroy releases the capture
 * component and the SDK.
 */
package com.dalralio.lawyerapp.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.model.CloudAccountInfo;
import com.dalralio.lawyerapp.utils.BitmapUtils;
import com.dalralio.lawyerapp.utils.CommonUtils;
import com.dalralio.lawyerapp.utils.StringUtils;
import com.velvalia.hcicloudsdk.android.ocr.capture.CaptureEvent;
import com.velvalia.hcicloudsdk.android.ocr.capture.OCRCapture;
import com.velvalia.hcicloudsdk.android.ocr.capture.OCRCaptureListener;
import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.AuthExpireTime;
import com.velvalia.hcicloudsdk.common.InitParam;
import com.velvalia.hcicloudsdk.common.ocr.OcrCornersResult;
import com.velvalia.hcicloudsdk.common.ocr.OcrInitParam;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogResult;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * OCR采图封装后示例
 * 
 */
public class TakeIdentityPicActivity2 extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_take_pic;
	private TextView tvResult;

	private FrameLayout cameraPreviewLayout;

	/**
	 * 拍照识别接口
	 */
	OCRCapture ocrCapture;

	/**
	 * 识别配置参数
	 */
	String recogConfig;

	/**
	 * 识别类型
	 */
	String capKey;

	/**
	 * 开发者帐户信息
	 */
	private CloudAccountInfo mAccountInfo;

	/**
	 * This is created in initOCR, which runs from onCreate on the main thread, so posted tasks run
	 * on the main thread.
	 */
	Handler hander;

	/**
	 * Set when a frame is captured and read when recognition finishes; it stays null if decoding
	 * fails, so the path extra is then omitted.
	 */
	File file =null;
	private void initOCR() {
		hander = new Handler();
		// 获取开发者的账户信息
		mAccountInfo = CloudAccountInfo.getInstance();
		// 加载账户信息
		if (mAccountInfo.loadAccountInfo(TakeIdentityPicActivity2.this) == false) {
			// 账户信息加载失败
			tvResult.setVisibility(View.VISIBLE);
			tvResult.setText("初始化失败");
		} else {
			InitParam initParam = getInitParam();
			int initResult = HciCloudSys.hciInit(initParam.getStringConfig(), TakeIdentityPicActivity2.this);

			// 用户调用初始化接口时，如果errorcode为"EC_ALREADY_INIT"(值为101)，可判断为已经初始化成功，无需返回失败
			if (initResult == 0 || initResult == 101) {
				// If authorization fails, the SDK is released and ocrCapture is never created. The
				// capture button stays disabled because only showCaptureView enables it.
				if (checkAuthAndUpdateAuth() != 0) {
					tvResult.setVisibility(View.VISIBLE);
					tvResult.setText("授权失败");
					HciCloudSys.hciRelease();
					return;
				}
			} else {
				tvResult.setVisibility(View.VISIBLE);
				tvResult.setText("初始化失败");
				return;
			}
			capKey = mAccountInfo.getCapKey();
			// recogConfig is only set for the template cap key; for any other key it stays null
			// and null is what the SDK receives.
			if (capKey.equalsIgnoreCase("ocr.cloud.template")) {
				recogConfig = "capKey=" + capKey + ",domain=idcard,templateIndex=0,templatePageIndex=0";
			}
			// 创建拍照识别组件
			ocrCapture = new OCRCapture();
			// 初始化拍照识别组件
			initOCRCapture();
		}
	}

	/**
	 * 初始化拍照识别组件
	 */
	private void initOCRCapture() {
		// 配置参数
		OcrInitParam ocrInitParam = new OcrInitParam();
		String config = ocrInitParam.getStringConfig();
		// The listener given here receives every capture, error and recognition event that
		// follows.
		int initResult = ocrCapture.hciOcrCaptureInit(getApplicationContext(), config, ocrCaptureListener);
		if (initResult == 0) {
			showCaptureView();
		} else {
			tvResult.setVisibility(View.VISIBLE);
			tvResult.setText("初始化失败");
		}
	}

	/**
	 * 检查授权，过期时访问授权服务器更新
	 * 
	 * @return
	 */
	private int checkAuthAndUpdateAuth() {
		// 获取SDK过期时间
		AuthExpireTime objExpireTime = new AuthExpireTime();
		int initResult = HciCloudSys.hciGetAuthExpireTime(objExpireTime);

		if (initResult == 0) {

			// The SDK reports the expiry in seconds, so it is multiplied by 1000 to compare it
			// with the millisecond clock.
			Date date = new Date(objExpireTime.getExpireTime() * 1000L);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

			// 授权未过期则直接返回
			if (objExpireTime.getExpireTime() * 1000L > System.currentTimeMillis()) {
				return initResult;
			}
		}
		// 访问授权服务器更新授权文件
		return HciCloudSys.hciCheckAuth();
	}

	/**
	 * 获取config配置信息
	 */
	private InitParam getInitParam() {
		// Authorization files are kept in the app's private files directory.
		String authDirPath = getFilesDir().getAbsolutePath();

		InitParam initParam = new InitParam();

		// 授权文件所在路径
		initParam.addParam("authPath", authDirPath);

		// 是否自动访问云授权
		initParam.addParam("autoCloudAuth", "no");
		initParam.addParam("cloudUrl", CloudAccountInfo.getInstance().getCloudUrl());
		initParam.addParam("developerKey", CloudAccountInfo.getInstance().getDeveloperKey());
		initParam.addParam("appKey", CloudAccountInfo.getInstance().getAppKey());
		return initParam;
	}

	private void initView() {
		if (cameraPreviewLayout != null) {
			cameraPreviewLayout.removeAllViews();
			cameraPreviewLayout = null;
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_take_pic = (TextView) findViewById(R.id.tv_take_pic);

		tvResult = (TextView) findViewById(R.id.tv_result);

		iv_back.setOnClickListener(viewClick);
		tv_take_pic.setOnClickListener(viewClick);
		tvResult.setVisibility(View.VISIBLE);
		tvResult.setText("正在初始化...");
		// The button stays disabled until capture has started successfully in showCaptureView.
		tv_take_pic.setEnabled(false);
	}

	/**
	 * 显示采图界面
	 */
	private void showCaptureView() {
		tvResult.setVisibility(View.GONE);
		tv_take_pic.setEnabled(true);
		// Any views still in the preview layout are removed before the SDK's preview view is
		// added, so it is never added twice.
		if (cameraPreviewLayout != null) {
			cameraPreviewLayout.removeAllViews();
			cameraPreviewLayout = null;
		}
		cameraPreviewLayout = (FrameLayout) findViewById(R.id.layout_camera_preview);
		cameraPreviewLayout.addView(ocrCapture.getCameraPreview());
		ocrCapture.hciOcrCaptureStart(recogConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The orientation is locked to landscape before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.ocr_capture_camera_preview);

		initView();
		// 初始化灵云服务
		initOCR();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放识别组件
		if (ocrCapture != null) {
			ocrCapture.hciOcrCaptureRelease();
			ocrCapture = null;
		}
		// 反初始化
		HciCloudSys.hciRelease();
	}

	private View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			case R.id.tv_take_pic:
				// 停止采图识别
				ocrCapture.hciOcrCaptureStopAndRecog();
				break;
			default:
				break;
			}
		}
	};

	// 状态回掉
	private OCRCaptureListener ocrCaptureListener = new OCRCaptureListener() {

		@Override
		public void onCaptureEventStateChange(CaptureEvent captureEvent) {
		}

		@Override
		public void onCaptureEventError(CaptureEvent captureEvent, int errorCode) {
			// Any capture error closes the activity without calling setResult, so the caller gets
			// the default canceled result.
			Log.d("TakeIdentityTest", "HciCloudOcrCaptureActivity：errorCode = " + errorCode);
			CommonUtils.dismissLoadingDialog();
			CommonUtils.showShortToast(TakeIdentityPicActivity2.this, "识别失败");
			TakeIdentityPicActivity2.this.finish();
		}

		@Override
		public void onCaptureEventRecogFinish(CaptureEvent captureEvent, OcrRecogResult recogresult) {
			switch (captureEvent) {
			case CAPTURE_EVENT_RECOGNIZE_FINISH:
				if (null != recogresult) {
					Log.d("TakeIdentityTest", "HciCloudOcrCaptureActivity：ok");
					String resultJson = recogresult.getResultText();
					pullXML(resultJson);
					// result1 and result2 start empty and are never cleared, so both must have
					// been filled by pullXML for success.
					if (StringUtils.isEmpty(result1) || StringUtils.isEmpty(result2)) {
						CommonUtils.dismissLoadingDialog();
						CommonUtils.showShortToast(TakeIdentityPicActivity2.this, "识别失败");
						TakeIdentityPicActivity2.this.finish();
					} else {
						Log.d("TakeIdentityTest", "HciCloudOcrCaptureActivity：result1 = " + result1 + " result2="
								+ result2);
						CommonUtils.dismissLoadingDialog();
						Intent intent = new Intent();
						if(file!=null){
							intent.putExtra("filePath", file.getAbsolutePath());
						}
						intent.putExtra("identityNum", result1);
						intent.putExtra("name", result2);
						setResult(100, intent);
						TakeIdentityPicActivity2.this.finish();
					}
				}

				break;
			default:
				break;
			}
		}

		@Override
		public void onCaptureEventCapturing(CaptureEvent captureEvent, final byte[] imageData,
				OcrCornersResult ocrCornersResult) {
			Log.d("TakeIdentityTest", "HciCloudOcrCaptureActivity：onCaptureEventCapturing. imageData len = "
					+ imageData.length);
			// The loading dialog shown here is dismissed in the error and recognition-finished
			// callbacks.
			CommonUtils.showLoadingDialog(TakeIdentityPicActivity2.this, "正在识别，请稍后...");
			Bitmap bitmap = BitmapUtils.decodeBytes(imageData);
			if (bitmap != null) {
				String url = AppConfig.externalDir + "/" + "LawyerApp" + "/" + "rengzheng";
				// The frame is saved at full quality before recognition, so its path can be
				// returned alongside the parsed fields.
				file = BitmapUtils.saveBitmap(bitmap,100, url, "identity1.jpg");
			}
			// Recognition is requested here only for these three cap keys, and it is posted to the
			// main-thread handler. For any other key nothing is requested in this callback.
			if (capKey.equalsIgnoreCase("ocr.cloud") || capKey.equalsIgnoreCase("ocr.cloud.english")
					|| capKey.equalsIgnoreCase("ocr.local")) {
				hander.post(new Runnable() {

					@Override
					public void run() {
						ocrCapture.hciOcrCaptureRecog(imageData, recogConfig, null);

					}
				});
			}
		}
	};

	// 根据pullparser工作流程解析XML字符串
	private String id = "";
	private String name = "";
	String result1 = "";
	String result2 = "";

	/**
	 * Walks the recognition XML with a pull parser. Each cell start tag records its first two
	 * attributes, by position, as id and name. A later result tag takes its first attribute into
	 * result1 if the last cell had id "0" and the ID-number label, or into result2 if it had id
	 * "1" and the name label. For example, a cell with attributes 0 and 身份证号码 followed by result v
	 * sets result1 to v. Parse errors are swallowed, leaving any values already found.
	 */
	public void pullXML(String xmlString) {
		// 创建一个xml解析的工厂
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			// 获得xml解析类的引用
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlString));
			// 获得事件的类型
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// 具体解析某个元素
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("cell".equals(tagName)) {
						id = parser.getAttributeValue(0);
						name = parser.getAttributeValue(1);
					}
					if (id.equals("0") && "result".equals(tagName) && (name.equals("身份证号码"))) {
						result1 = parser.getAttributeValue(0);
					}
					if (id.equals("1") && "result".equals(tagName) && (name.equals("姓名"))) {
						result2 = parser.getAttributeValue(0);
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// 获得下一个事件的类型
				eventType = parser.next();
			}

		} catch (Exception e) {
		}

	}

}
