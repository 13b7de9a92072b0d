/*
 * Static helpers for connectivity and external storage: a check for an active connected network, a
 * dialog leading to the system wireless settings, and queries for whether external storage is
 * mounted and where its root is.
 */
package com.vallelor.carwasher.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

/**
 * 网络与SD卡相关的工具方法
 */
public class AppUtils {

	/**
	 * 判断网络是否可用
	 * 
	 * @return true when a network connection is up
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and counts as unavailable; a network that is still
		// connecting also returns false.
		return info != null && info.isConnected();
	}

	/**
	 * 网络不可用（或网络出错）时提示用户打开网络设置
	 * 
	 * Handlers call this after a reply arrives, so a screen that is already closing gets no
	 * dialog.
	 */
	public static void netSettingDialog(final Context context) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置提示");
		builder.setMessage("网络连接不可用，是否进行设置？");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				// Starting an activity from a context that is not an Activity, such as the
				// application, needs FLAG_ACTIVITY_NEW_TASK or Android throws.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		// With a null listener, pressing cancel just dismisses the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 判断SD卡是否可用（已挂载且可写）
	 */
	public static boolean checkSDCardIsEanble() {
		// Only MEDIA_MOUNTED counts; read-only, removed or shared states all return false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * SD卡根目录（末尾不带"/"）
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
