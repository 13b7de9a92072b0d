/*
 * Shows the "more" menu and runs a user-started update check as a message loop. The update button
 * shows a progress dialog and sends code 2 to the handler. The handler starts CheckVersionThread,
 * which posts 14, 3 or 4 back, and the handler turns that into an update prompt or a toast and
 * closes the dialog. onCreate creates the handler and the WasherClient before wiring the listeners
 * that use them. A new-message flag shared with MenuActivity drives the news button's background.
 */
package com.vallelor.carwasher.common.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.activity.CarWashNewsActivity;
import com.vallelor.carwasher.bean.VersionBean;
import com.vallelor.carwasher.bridge.activity.ShareFriendsActivity;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.service.CarWasherClientDownloadService;
import com.vallelor.carwasher.utils.DialogUtils;

@SuppressLint("HandlerLeak")
public class TabMoreActivity extends BaseActivity {
	private ImageButton querypriceBtn;
	private ImageButton mynewsBtn;
	private ImageButton updatedversionBtn;
	private ImageButton sharefriendsBtn;
	private ImageButton kefuBtn;
	private ImageButton helpWordBtn;
	/**
	 * Starts true, and the update button sets it to false, so only a user-started check reports
	 * that the version is current and closes its progress dialog on code 3.
	 */
	private boolean isAutoCheck = true;
	private WasherClient client = null;
	/**
	 * Static so that CheckVersionThread, which runs off the main thread, posts through it; each
	 * onCreate replaces it with a handler tied to the newest instance.
	 */
	public static MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwasher_tabmore);
		handler = new MyHandler();
		client = new WasherClient();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume so that a message flagged while this tab was hidden still shows;
		// in this class the flag is cleared only by the news button.
		if (MenuActivity.isNew_Message) {
			mynewsBtn.setBackgroundResource(R.drawable.new_message);
		}
	}

	public void initDatas() {
		querypriceBtn = (ImageButton) findViewById(R.id.querypriceBtn);
		querypriceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabMoreActivity.this,
						CarWasherQueryPriceActivity.class);
				startActivity(intent);
			}
		});

		mynewsBtn = (ImageButton) findViewById(R.id.mynewsBtn);
		mynewsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabMoreActivity.this, CarWashNewsActivity.class);
				TabMoreActivity.this.startActivity(intent);
				// Resetting the icon and the flag right after starting the news screen keeps the
				// next onResume from showing the new-message icon again.
				mynewsBtn.setBackgroundResource(R.drawable.mynews_btn);
				MenuActivity.isNew_Message = false;
			}
		});

		updatedversionBtn = (ImageButton) findViewById(R.id.updatedversionBtn);
		updatedversionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAutoCheck = false;
				DialogUtils.showProgressDialog(TabMoreActivity.this, "检测版本中...");
				// The check is not run here: code 2 makes the handler start CheckVersionThread,
				// which keeps the network work off the main thread.
				handler.sendEmptyMessage(2);
			}
		});

		sharefriendsBtn = (ImageButton) findViewById(R.id.sharefriendsBtn);
		sharefriendsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabMoreActivity.this,
						ShareFriendsActivity.class);
				TabMoreActivity.this.startActivity(intent);
			}
		});
		kefuBtn = (ImageButton) findViewById(R.id.kefuBtn);
		kefuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:5550100000");
				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// allows this only when the app holds the phone-call permission.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				TabMoreActivity.this.startActivity(intent);
			}
		});
		helpWordBtn = (ImageButton) findViewById(R.id.helpWordBtn);
		helpWordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabMoreActivity.this,
						HelpWordActivity.class);
				TabMoreActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Created in onCreate, so it runs on the main thread and may show dialogs. Codes: 2 starts a
	 * check, 14 carries a newer VersionBean in obj, 3 means no update, 4 shows an error toast.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				final VersionBean newVersion = (VersionBean) msg.obj;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						TabMoreActivity.this);
				builder.setTitle("提示");
				builder.setMessage("有新版本，是否更新？");
				// 如果用户取消了当前版本的更新
				builder.setNegativeButton("取消", null);
				// 如果用户确认现在更新
				builder.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 启用服务更新
								Intent it = new Intent(TabMoreActivity.this,
										CarWasherClientDownloadService.class);
								it.putExtra("newVersion", newVersion);
								startService(it);
								dialog.dismiss();
							}
						});
				// The progress dialog is closed once the prompt appears. Choosing update passes
				// the VersionBean to the download service, and cancel only dismisses the prompt.
				builder.show();
				DialogUtils.closeProgressDialog();
				break;
			case 3:
				if (!isAutoCheck) {
					Toast.makeText(TabMoreActivity.this, "版本已是最新",
							Toast.LENGTH_SHORT).show();
					DialogUtils.closeProgressDialog();
				}
				break;
			case 4:
				Toast.makeText(TabMoreActivity.this, "检测版本出错",
						Toast.LENGTH_SHORT).show();
				DialogUtils.closeProgressDialog();
				break;
			case 2:
				new CheckVersionThread().start();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Fetches the latest version from the server and compares it with the installed versionName.
	 * It then posts 14 or 3 to the handler, or 4 when the server can't be reached or gives no version.
	 */
	private class CheckVersionThread extends Thread {
		@Override
		public void run() {
			VersionBean serverVersion = null;
			VersionBean ymes = new VersionBean();
			ymes.setType(String.valueOf(14));
			ymes.setApkType("1");
			try {
				// A CarWashException posts 4 and ends the thread at once, so no version comparison
				// is attempted.
				serverVersion = client.checkUpdateAPK(ymes);
			} catch (CarWashException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
				return;
			}
			if (serverVersion != null && !"".equals(serverVersion)) {
				PackageManager packageManager = TabMoreActivity.this
						.getPackageManager();
				try {
					// Flag 0 asks for no extra package data, since only versionName is read.
					PackageInfo packInfo = packageManager.getPackageInfo(
							TabMoreActivity.this.getPackageName(), 0);
					if (packInfo != null) {
						// 本地版本
						String version = packInfo.versionName;
						// 远程版本
						String newVersion = serverVersion.getVersion();
						// Compared part by part, as MenuActivity does: "1.10" is newer than "1.9".
						if (MenuActivity.isNewerVersion(version, newVersion)) {
							Message m = new Message();
							// Worked case: installed "1.9" against server "1.10" posts 14 with the
							// server bean, and the handler turns it into the update prompt.
							m.what = 14;
							m.obj = serverVersion;
							handler.sendMessage(m);
						} else {
							handler.sendEmptyMessage(3);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					// If the app's own package can't be resolved, the result is treated as no
					// update (3); any other failure during the comparison is reported as an error
					// (4).
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
			super.run();
		}
	}
}
