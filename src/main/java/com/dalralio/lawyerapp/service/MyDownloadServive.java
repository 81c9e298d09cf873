/*
 * Bound service that downloads one file at a time to fileDir/fileName. startDownload validates its
 * input, shows a progress notification with id 4, sets downloading and starts DownloadRunnable on
 * a new thread. downloadToFile streams the HTTP body into the file and posts progress and failure
 * messages to handler, a DownloadHandler built on the main thread when the service is constructed.
 */
package com.dalralio.lawyerapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalralio.lawyerapp.AppConfig;
import com.dalralio.lawyerapp.R;
import com.dalralio.lawyerapp.callback.DownloadCallback;
import com.dalralio.lawyerapp.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
public class MyDownloadServive extends Service {
	public MyDownloadServive() {
	}

	private final int MSG_START = 0x004;
	// Codes as DownloadHandler reads them: 1 success, 2 progress, 3 failure.
	private final int MSG_PROGRESS = 0x002;
	private final int MSG_FAIL = 0x003;
	private final int MSG_FINISH = 0x001;
	String downloadUrl = "";
	File targetFile;
	private String fileName = "";
	DownloadCallback callback = null;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Guards against a second download. startDownload rejects calls while this is true, and in
	 * this class it is only set true, at the end of a startDownload that passed validation.
	 */
	boolean downloading = false;

	/**
	 * 下载方法
	 * 
	 * @param url
	 *            文件地址
	 * @param file
	 *            保存的文件
	 * @return 已下载的字节数
	 */
	public long downloadToFile(String url, File file) {
		// Counts the bytes written; it is returned on success and reset to 0 on any failure.
		long fileCurrentSize = 0L;
		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			// Allows 10 s to connect and 20 s between reads; running out of either throws into the
			// catch below.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);

			// Read before the status check; it is -1 when the server sends no length.
			int fileSize = connection.getContentLength();// 获取网络文件的长度
			// Only 404 is tested here. Other error statuses make getInputStream throw an
			// IOException, which lands in the same catch.
			if (connection.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			is = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			int setProgress = 0;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				fileCurrentSize += len;
				// Progress is sent in 5-point steps that trail the real percentage. The first
				// chunk always sends 5, the next send needs more than 10% and sends 10, and so on,
				// so at 37% the last value sent is 35. Each chunk raises it by at most 5, so a
				// large jump is caught up over later chunks.
				int downProg = (int) ((fileCurrentSize * 100L) / fileSize);
				if (setProgress == 0 || downProg > setProgress + 5) {
					setProgress += 5;
					Message msg = handler.obtainMessage();
					msg.what = MSG_PROGRESS;
					msg.arg1 = setProgress;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			Message msg = handler.obtainMessage();
			// Any failure, including a timeout, posts MSG_FAIL. The partly written file stays on
			// disk, and 0 is returned so no success is posted after it.
			msg.what = MSG_FAIL;
			handler.sendMessage(msg);
			fileCurrentSize = 0L;
			e.printStackTrace();
		} finally {
			// Runs on both the success and failure paths, so the connection and both streams are
			// always released.
			if (connection != null)
				connection.disconnect();
			try {
				if (is != null)
					is.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				// 关闭流失败时异常继续向上抛出
				MyDownloadServive.<RuntimeException>throwUnchecked(e);
			}

		}
		return fileCurrentSize;
	}

	Handler handler = new DownloadHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		return createBinder(intent);
	}

	public DownloadBinder createBinder(Intent intent) {
		return new DownloadBinder(this);
	}

    @Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MyDownloadServive", "MyDownloadServive:onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("MyDownloadServive", "MyDownloadServive:onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * 开启下载，由handler回调函数判断执行
	 *
	 * @param downloadUrlStr
	 *            需要下载的文件url
	 * @param fileDir
	 *            文件路径
	 * @param fileNmae
	 *            文件名
	 * @param downloadCallback
	 *            完成下载后主线程的操作
	 */
	public void startDownload(String downloadUrlStr, String fileDir,
			String fileNmae, final DownloadCallback downloadCallback) {
		// The busy check comes first, so a second request fails without touching the running
		// download's fields.
		if (downloading) {
			if (downloadCallback != null)
				downloadCallback.downloadFail("当前有文件正在下载，请稍后再进行下载");
			return;
		}
		// The callback and file name are stored before validation, so a rejected call still
		// replaces them.
		callback = downloadCallback;
		fileName = fileNmae;
		if (StringUtils.isEmpty(downloadUrlStr)
				|| StringUtils.isEmpty(fileDir) || StringUtils.isEmpty(fileNmae)) {
			if (downloadCallback != null)
				downloadCallback.downloadFail("下载信息有误");
			return;
		}
		downloadUrl = downloadUrlStr;
		Log.d("MyDownloadServive", "MyDownloadServive:onStart,downloadUrlStr="
				+ downloadUrlStr);
		// AppConfig.externalDir only decides whether the download may start; the file itself goes
		// under fileDir.
		String sdPath = AppConfig.externalDir;
		if (sdPath == null || sdPath.equals("")) {
			if (downloadCallback != null)
				downloadCallback.downloadFail("请插入SD卡");
			return;
		}
		targetFile = new File(fileDir + "/" + fileNmae);
		// The parent directory is created so FileOutputStream can create the file.
		File dirFile = new File(targetFile.getParent());
		if (!dirFile.exists())
			dirFile.mkdirs();

		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.logo;// 这个尽量不要换，这个是任务栏的图标
		notification.flags = Notification.FLAG_NO_CLEAR;// 这个标签加了之后，滑动notification就删不掉了

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent("com.dalralio.musictherapy.getnotification"), 0);
		notification.contentView = new RemoteViews(this.getPackageName(),
				R.layout.download_notification);
		// Maximum 100, starting at 0, matching the percentages posted by downloadToFile.
		notification.contentView.setProgressBar(R.id.pb_notifi, 100, 0, false);
		notification.contentIntent = contentIntent;
		// Id 4 is the key; later updates must notify with the same id to replace this entry.
		notificationManager.notify(4, notification);
		// Set before the thread starts, so a call that arrives meanwhile is already rejected.
		downloading = true;
		new Thread(new DownloadRunnable(this)).start();
	}

	public boolean isDownloading() {
		return downloading;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
