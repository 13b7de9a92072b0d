package com.vallelor.carwasher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.service.CarWasherClientDownloadService;

import java.io.File;

/**
 * 安装Apk文件
 */
public class InstallApkDialog extends Activity implements View.OnClickListener {
	private Button btn_cancel = null;
	private Button btn_instrall = null;
	private String filePath = null;
	private NotificationManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwash_client_instrall_dialog);
		initView();
		Intent it = getIntent();
		filePath = it.getStringExtra("filePath");
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private void initView() {
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_instrall = (Button) findViewById(R.id.btn_instrall);
		btn_cancel.setOnClickListener(this);
		btn_instrall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int vid = v.getId();
		switch (vid) {
		case R.id.btn_cancel:
			cancelBtn();
			break;
		case R.id.btn_instrall:
			// The notification is cleared before the existence check, so it disappears even when
			// no installer is launched.
			manager.cancel(CarWasherClientDownloadService.NOTIFICATION_ID);
			installApk();
			// Finishes in every case, including when the file is missing and nothing was started.
			finish();
			break;
		default:
			break;
		}
	}

	private void installApk() {
		File apkfile = new File(filePath);
		if (apkfile.exists()) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(it);
		}
	}

	private void cancelBtn() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("取消提示");
		builder.setIcon(R.drawable.launcher_download);
		String msg = "确定要取消此次安装吗?";
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}
