/*
 * Downloads a new apk named "Customer.apk" from the URL in a VersionBean and shows the progress in
 * a custom notification. onStart reads the version, shows the notification at 0% and starts
 * DownloadTask on a background thread. That thread reports to DoloadHandler, which onCreate builds
 * on the main thread: what 1 carries a percentage, 2 marks success and 3 marks failure. The
 * handler updates the shared notification; on success it opens InstallApkDialog with the saved
 * file path, then stops the service.
 */
package com.vallelor.carwasher.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bean.VersionBean;
import com.vallelor.carwasher.dialog.InstallApkDialog;
import com.vallelor.carwasher.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 类名称：CarWasherClientDownloadService
 * 功能描述：客户端发现新版本后下载新版本apk
 */
@SuppressLint({ "SdCardPath", "SdCardPath" })
public class CarWasherClientDownloadService extends Service {

	// All updates share this id, so each notify call replaces the same notification instead of
	// adding another.
	public static final int NOTIFICATION_ID = 0x23;
	// The worker thread pauses this many milliseconds after writing each chunk.
	private static final int SLEEP_TIME = 50;
	private static final String sdCardPath = "/sdcard/download/";
	private static final String fileName = "Customer.apk";
	private NotificationManager manager = null;
	private Notification notification = null;
	private DoloadHandler downHandler = null;
	private String download_url;
	// Written by the worker thread before it sends message 2, then read by the handler when it
	// builds the install intent.
	private String filePath = "";
	private boolean isDownload = true;
	private VersionBean version = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downHandler = new DoloadHandler();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A restart by the system after the process was killed brings no intent: nothing to download
		if (intent == null) {
			stopSelf(startId);
			return;
		}
		version = (VersionBean) intent.getSerializableExtra("newVersion");
		// fileName is appended directly, so getDownUrl() must end with a path separator; for
		// example, ".../apk/" becomes ".../apk/Customer.apk".
		download_url = version.getDownUrl() + fileName;
		Log.i("download_url", download_url);
		notification();
		new Thread(new DownloadTask()).start();
	}

	/**
	 * 方法描述：Notification通知contentview中下载进度条显示
	 */
	private void notification() {
		notification = new Notification();
		notification.icon = R.drawable.download;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.vallelor_washer_client_update_dialog);
		notification.audioStreamType = -1;
		// The bar's maximum is 100, so every value posted later is a percentage.
		notification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.text_percent, "0%");
		// An empty intent is used while the download runs; message 2 replaces it with one that
		// opens the installer dialog.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pIntent;
		manager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * 功能描述：下载过程中，成功和失败的处理
	 */
	private class DoloadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 显示下载的百分比
				notification.defaults = 16;
				notification.contentView.setTextViewText(R.id.text_percent, msg.arg1 + "%");
				notification.contentView.setProgressBar(R.id.progressBar, 100, msg.arg1, false);
				manager.notify(NOTIFICATION_ID, notification);
				break;
			case 2:// 下载成功后安装
				notification.defaults = Notification.DEFAULT_SOUND;
				// The same intent is wrapped for tapping the notification and also started at
				// once. It needs FLAG_ACTIVITY_NEW_TASK because it is started from a Service
				// context.
				Intent it = new Intent(CarWasherClientDownloadService.this, InstallApkDialog.class);
				it.putExtra("filePath", filePath);
				PendingIntent pi = PendingIntent.getActivity(CarWasherClientDownloadService.this,
						0, it, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pi;
				manager.notify(NOTIFICATION_ID, notification);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				stopSelf();
				break;
			case 3:// 下载失败后处理
				// On failure the progress bar keeps its last value and only the percentage text is
				// replaced.
				notification.contentView.setTextViewText(R.id.text_percent, "下载失败");
				manager.notify(NOTIFICATION_ID, notification);
				stopSelf();
				break;
			}
		}
	}
	
	/**
	 * 功能描述：下载新版本处理runnable。
	 */
	private class DownloadTask implements Runnable {

		@Override
		public void run() {
			URL url;
			URLConnection conn = null;
			InputStream in = null;
			FileOutputStream fos = null;
			HttpURLConnection httpConn = null;
			try {
				url = new URL(download_url);
				conn = url.openConnection();
				httpConn = (HttpURLConnection) conn;
				// The Content-Length value becomes the denominator of the percentage calculation
				// below.
				int count = conn.getContentLength();
				in = conn.getInputStream();
				// 判断是否有SD卡
				if (AppUtils.checkSDCardIsEanble()) {
					// The path is set before any bytes are written, so the handler always receives
					// the location actually used.
					filePath = sdCardPath + fileName;
					// 有SD卡，保存到sd卡的download文件夹下
					File downDir = new File(sdCardPath);
					if (!downDir.exists()) {
						downDir.mkdirs();
					}
					// 创建文件
					File apkFile = new File(filePath);
					apkFile.createNewFile();
					fos = new FileOutputStream(apkFile);
				} else {
					// Without an SD card the file goes to the app's internal files directory
					// instead.
					filePath = getFilesDir().getPath() + "/" + fileName;
					fos = openFileOutput(fileName, MODE_WORLD_READABLE);
				}
				byte[] temp = new byte[10 * 1024];
				int numread = 0, x = 0;
				int y = 0;
				while (isDownload) {
					numread = in.read(temp);
					// A read that returns nothing or end of stream counts as completion, which
					// triggers install message 2 and ends the loop.
					if (numread <= 0) {
						downHandler.sendEmptyMessage(2);
						isDownload = false;
						break;
					}
					// x 为已下载的总字节数
					x += numread;
					// For example, with x=51200 and count=102400 the result is 50. A message is
					// posted only when the percentage rises, so the notification is updated at
					// most about 100 times.
					int m = (int) (((float) x / (float) count) * 100);
					if (m > y) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.arg1 = m;
						downHandler.sendMessage(msg);
					}
					y = m;
					fos.write(temp, 0, numread);
					fos.flush();
					SystemClock.sleep(SLEEP_TIME);
				}
			} catch (MalformedURLException e) {
				downHandler.sendEmptyMessage(3);
				e.printStackTrace();
			} catch (IOException e) {
				downHandler.sendEmptyMessage(3);
				e.printStackTrace();
			} finally {
				// A failure while closing also posts message 3, so message 3 can follow an earlier
				// success message.
				try {
					if (in != null) {
						in.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (httpConn != null) {
						httpConn.disconnect();
					}
				} catch (IOException e) {
					downHandler.sendEmptyMessage(3);
					e.printStackTrace();
				}
			}
		}
	}
}
