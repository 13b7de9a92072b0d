/*
 * Main tab screen that hosts four tab activities and switches between them from a radio group. A
 * static MyHandler bound to the UI thread receives integer codes. Worker threads post these codes
 * from three checks: offline notices, the news poll and the version check. The handler turns them
 * into dialogs, a new-message badge, rows in the local carwash_news_message table or a tab switch.
 * A "new_message" broadcast also shows the badge. Two heartbeat threads are started when the
 * activity is created, and the back key asks for confirmation before the app exits.
 */
package com.vallelor.carwasher.common.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.VersionBean;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.bridge.model.BridgeHeartCheckThread;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.model.HeartCheckThread;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.service.CarWasherClientDownloadService;
import com.vallelor.carwasher.sql.WashClientDbHelper;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.DialogUtils;
import com.vallelor.carwasher.utils.UserControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.valleLor.server.common.BespeakBean;

/**
 * 
 * 主功能页面
 */
@SuppressLint("SimpleDateFormat")
public class MenuActivity extends TabActivity {


	/**
	 * The four tag constants name the TabSpecs built in initDatas, and code 8 matches them against
	 * msg.obj to pick a tab.
	 */
	public static String TAG_WASHCAR = "washcar";

	public static String TAG_DRIVING = "driving";

	public static String TAG_MEMBERS = "members";

	public static String TAG_MORE = "more";

	public static String qrcodecard_url;

	private TabHost tabHost;

	private RadioGroup radioGroup;

	/**
	 * Set to true each time the new-message badge is made visible, whether by the broadcast, by
	 * code 5 or by code 6.
	 */
	public static boolean isNew_Message = false;

	private ImageView new_message;

	public static String myInfoType;

	/** 客户端操作核心类 */
	private WasherClient client = null;

	/**
	 * Highest msg_id already stored locally. It is read on the UI thread before the news worker
	 * starts, and that worker sends it to the server.
	 */
	private long msg_id;

	/** 客户端操作核心类 */
	private BridgeClient bridgeClient = null;

	/**
	 * Static, so the worker threads here, and anything else holding the class, can post codes
	 * without an activity reference.
	 */
	public static MyHandler handler;

	private BroadcastReceiver bReceiver;

	/**
	 * Value stored under "create_time" in the "TIME" preferences, or "" if none was stored. It is
	 * sent as the time field of the news request.
	 */
	private String createTime;

	private SharedPreferences spPreferences;

	private WashClientDbHelper washClientDbHelper;
	
	private RadioButton tab_more_radioButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; requesting them afterwards
		// makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwasher_menu_activity);
		spPreferences = getSharedPreferences("TIME", Context.MODE_PRIVATE);
		AppManager.getAppManager().addActivity(this);
		washClientDbHelper = new WashClientDbHelper(this);
		client = new WasherClient();
		bridgeClient = new BridgeClient();
		// Created before the two sendEmptyMessage calls. Both messages are only handled after
		// onCreate returns, so initDatas has already set new_message and createTime has been read by
		// then.
		handler = new MyHandler();
		CarWasherClientApplication.menuActivity = this;
		// Code 7 starts CheckVersionThread, and code 4 runs checkCarWashNews.
		handler.sendEmptyMessage(7);
		handler.sendEmptyMessage(4);
		// Runs at once on its own thread, and any code the server returns is posted to the
		// handler.
		checkOffLineMes();
		initDatas();
		createTime = spPreferences.getString("create_time", "");
		// Shows the badge whenever a "new_message" broadcast arrives. The receiver is unregistered
		// in onDestroy.
		bReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				new_message.setVisibility(View.VISIBLE);
				isNew_Message = true;
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_message");
		registerReceiver(bReceiver, filter);
		HeartCheckThread heart = new HeartCheckThread();
		heart.start();
		BridgeHeartCheckThread bridgeHeartCheckThread=new BridgeHeartCheckThread();
		bridgeHeartCheckThread.start();
	}

	/**
	 * Each tab hosts a separate activity through an Intent. Indicators are empty because the radio
	 * group supplies the visible buttons. The tabs are added in the same order as the radio
	 * group's children, and code 8 relies on that by checking children 0 to 3 by position.
	 */
	public void initDatas() {
		tabHost = this.getTabHost();
		radioGroup = (RadioGroup) findViewById(R.id.radionGroup);
		radioGroup.setOnCheckedChangeListener(new RadionCheckedChanged());
		tab_more_radioButton=(RadioButton) findViewById(R.id.tab_more);
		new_message = (ImageView) findViewById(R.id.new_message);
		TabSpec washcarTab = tabHost.newTabSpec(TAG_WASHCAR).setIndicator("");
		washcarTab.setContent(new Intent(this, TabWasherActivity.class));
		tabHost.addTab(washcarTab);
		TabSpec drivingTab = tabHost.newTabSpec(TAG_DRIVING).setIndicator("");
		drivingTab.setContent(new Intent(this, TabDrivingActivity.class));
		tabHost.addTab(drivingTab);
		TabSpec membersTab = tabHost.newTabSpec(TAG_MEMBERS).setIndicator("");
		membersTab.setContent(new Intent(this, TabMembersAreaActivity.class));
		tabHost.addTab(membersTab);
		TabSpec moreTab = tabHost.newTabSpec(TAG_MORE).setIndicator("");
		moreTab.setContent(new Intent(this, TabMoreActivity.class));
		tabHost.addTab(moreTab);
		
		

		tabHost.setCurrentTabByTag(TAG_WASHCAR);

	}

	/**
	 * Maps each radio button id to its tab tag. Choosing "more" also hides the badge.
	 */
	class RadionCheckedChanged implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.tab_washcar:
				tabHost.setCurrentTabByTag(TAG_WASHCAR);
				break;
			case R.id.tab_driving:
				tabHost.setCurrentTabByTag(TAG_DRIVING);
				break;
			case R.id.tab_members:
				tabHost.setCurrentTabByTag(TAG_MEMBERS);
				break;
			case R.id.tab_more:
				new_message.setVisibility(View.GONE);
				tabHost.setCurrentTabByTag(TAG_MORE);
				break;

			default:
				break;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(bReceiver);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is handled, so one press opens one dialog. Returning true consumes the
		// key, so the default back handling that would finish the activity never runs.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			Builder builder = new AlertDialog.Builder(MenuActivity.this);
			builder.setTitle("提示");
			builder
					.setMessage("确认退出众帮洗车?如果您退出本系统，那么您将无法及时收到系统消息.");
			builder.setPositiveButton("退出",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppManager.getAppManager().AppExit(MenuActivity.this);
						}
					});
			// A null listener means "返回" only dismisses the dialog.
			builder.setNegativeButton("返回", null);
			builder.show();
			return true;

		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Created on the UI thread in onCreate, so the no-argument Handler uses the main looper. Codes
	 * posted from worker threads therefore run where views and dialogs can be touched. Codes 1 and
	 * 40 show the same text, and so do codes 2 and 35.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int mid = msg.what;
			switch (mid) {
			case 1:
				// 代驾员取消预约请求处理
				new AlertDialog.Builder(MenuActivity.this).setTitle("通知").setMessage(
						"代驾员取消了您发布的预约请求！")
						.setPositiveButton("确定", null).show();
				break;

			case 2:
				// 预约请求被接受
				new AlertDialog.Builder(MenuActivity.this).setTitle("通知").setMessage(
						"您发布的预约请求已经被接受！")
						.setPositiveButton("确定", null).show();
				break;
			case 4:
				checkCarWashNews();
				break;
			// Code 5 carries the non-empty list from checkCarWashNews. Each item becomes one row,
			// with times stored as millisecond strings and cus_delete and flag set to 0. The three
			// dates must be non-null, or getTime throws. The user value "6" must parse as a long.
			case 5:
				new_message.setVisibility(View.VISIBLE);
				isNew_Message = true;
				List<CarWashNewsBean> list = (List<CarWashNewsBean>) msg.obj;
				for (CarWashNewsBean sys_msg : list) {

					ContentValues values = new ContentValues();
					values.put("msg_id", sys_msg.getId());
					values.put("msg_type", sys_msg.getMsg_type());
					values.put("msg_title", sys_msg.getMsg_title());
					values.put("msg_content", sys_msg.getMsg_content());
					values.put("receiver_id", Long.parseLong(UserControl
							.getUser("6")));
					values.put("valid_start", sys_msg.getValid_start().getTime()
							+ "");
					values
							.put("valid_end", sys_msg.getValid_end().getTime()
									+ "");
					values.put("create_time", sys_msg.getCreate_time()
							.getTime()
							+ "");
					values.put("order_id", sys_msg.getOrder_id());
					values.put("opreate_type", sys_msg.getOpreate_type());
					values.put("cus_delete", 0);
					values.put("flag", 0);
					washClientDbHelper.insert("carwash_news_message", values);
				}
				break;
			// Code 6 is the fallback when the server returned nothing. The badge is shown only if
			// the local table's count is above 0.
			case 6:
				int count = washClientDbHelper.queryCount();
				if (count > 0) {
					new_message.setVisibility(View.VISIBLE);
					isNew_Message = true;
				}
				break;
			case 7:
				new CheckVersionThread().start();
				break;
				
			// Checking a radio button fires RadionCheckedChanged, which already switches the tab.
			// For example, obj "washcar" with arg1 1 selects child 0 and posts code 4 to poll news
			// again. A tag matching no constant checks no button.
			case 8:
				String tab_tag = msg.obj.toString();
				if(TAG_WASHCAR.equals(tab_tag)){
					((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
					 if(msg.arg1 == 1){
					 	handler.sendEmptyMessage(4);
					 	}
				}else if(TAG_DRIVING.equals(tab_tag)){
					((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
				}else if(TAG_MEMBERS.equals(tab_tag)){
					((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
				}else if(TAG_MORE.equals(tab_tag)){
					((RadioButton) radioGroup.getChildAt(3)).setChecked(true);
				}
				
				tabHost.setCurrentTabByTag(tab_tag);
				
				break;

			// The server's VersionBean is passed to CarWasherClientDownloadService only if the
			// user taps "更新". Any progress dialog from DialogUtils is closed once the prompt is
			// showing.
			case 14:
				final VersionBean newVersion = (VersionBean) msg.obj;
				Builder builder = new AlertDialog.Builder(MenuActivity.this);
				builder.setTitle("提示");
				builder.setMessage("有新版本，是否更新？");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("更新",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								
								Intent it = new Intent(MenuActivity.this,
										CarWasherClientDownloadService.class);
								it.putExtra("newVersion", newVersion);
								startService(it);
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				DialogUtils.closeProgressDialog();
				break;
			case 35:
				new AlertDialog.Builder(MenuActivity.this).setTitle("通知").setMessage(
						"您发布的预约请求已经被接受！")
						.setPositiveButton("确定", null).show();
				break;
			case 40:
				// 代驾员取消预约请求处理
				new AlertDialog.Builder(MenuActivity.this).setTitle("通知").setMessage(
						"代驾员取消了您发布的预约请求！")
						.setPositiveButton("确定", null).show();
				break;
			case 43:
				new AlertDialog.Builder(MenuActivity.this).setTitle("通知").setMessage(
						"代驾员对您的预约服务器进行了二次确认！")
						.setPositiveButton("确定", null).show();
				break;
			case 57:
				// 出租人取消合同
				new AlertDialog.Builder(MenuActivity.this).setTitle("通知").setMessage(
						"您的租赁请求已经被取消！")
						.setPositiveButton("确定", null).show();

				break;
			case 59:
				// 出租人确认合同
				new AlertDialog.Builder(MenuActivity.this).setTitle("通知").setMessage(
						"您的租赁请求已经被确认！")
						.setPositiveButton("确定", null).show();

				break;
			case 60:
				// 发单人接受合同
				new AlertDialog.Builder(MenuActivity.this).setTitle("通知").setMessage(
						"您的租赁请求已经被接受！")
						.setPositiveButton("确定", null).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 检查最新通知信息
	 */
	private void checkCarWashNews() {
		// Read on the UI thread before the thread starts, so the worker only reads the field.
		msg_id = washClientDbHelper.queryMaxID("carwash_news_message",
				"msg_id");

		new Thread(new Runnable() {

			@Override
			public void run() {
				CarWashNewsBean bean = new CarWashNewsBean();
				bean.setType("11");
				bean.setMsg_type(1);
				bean.setId(msg_id);
				bean.setTime(createTime);
				bean.setReceiver_id(Long.parseLong(UserControl
						.getUser("6")));
				try {
					List<CarWashNewsBean> list = client
							.checkCarWashNews(bean);
					// A null or empty reply posts code 6, so the badge can still come from unread
					// local rows.
					if (list == null || list.size() == 0) {
						handler.sendEmptyMessage(6);
						return;
					}
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (CarWashException e) {
					// On failure nothing is posted, and the badge stays as it was.
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * The server reply is a handler code as text. For example, "35" is parsed to 35 and shows the
	 * "accepted" dialog. An empty or null reply posts nothing, and a bridge failure returns
	 * silently. Text that is not a number makes Integer.parseInt throw on the worker thread.
	 */
	private void checkOffLineMes() {
		final BespeakBean bean = new BespeakBean();
		bean.setCustomerName(UserControl.getUser("7"));
		bean.setType("38");
		bean.setUserType("1");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String offLine;
				try {
					offLine = bridgeClient.checkOffLineMes(bean);
				} catch (BridgeException e) {
					return;
				}
				if (offLine != null && !"".equals(offLine))
					handler.sendEmptyMessage(Integer.parseInt(offLine));
			}
		}).start();

	}

	/**
	 * Returns null when the text does not match the pattern, after printing the stack trace.
	 */
	private Date getDate(String time) { // 返回Date类型日期，以便比较 格式yyyy-MM-dd
										// HH:mm:ss
		SimpleDateFormat userSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = userSdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Compares the installed versionName with the server version part by part (see isNewerVersion).
	 * For example, "1.2" against "1.3" is older, so code 14 is sent and the update dialog appears.
	 * Equal or lower versions send nothing.
	 */
	private class CheckVersionThread extends Thread {
		/**
		 * Asks the server for version info with type "14" and apk type "1". A CarWashException
		 * ends the thread without posting anything.
		 */
		public void run() {
			final VersionBean ymes = new VersionBean();
			ymes.setType(String.valueOf(14));
			ymes.setApkType("1");
			VersionBean serverVersion;

			try {
				serverVersion = client.checkUpdateAPK(ymes);
			} catch (CarWashException e) {
				e.printStackTrace();
				return;
			}
			if (serverVersion != null && !"".equals(serverVersion)) {
				String version = "";
				PackageManager packageManager = getPackageManager();
				PackageInfo packInfo;
				try {
					packInfo = packageManager.getPackageInfo(getPackageName(),
							0);
				} catch (NameNotFoundException e) {
					Toast.makeText(MenuActivity.this, "未找到当前版本号", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The installed versionName is compared with serverVersion.getVersion(). Only a
				// newer server version posts code 14 with the bean.
				if (packInfo != null) {
					version = packInfo.versionName;
					String newVersion = serverVersion.getVersion();
					if (isNewerVersion(version, newVersion)) {
						Message m = new Message();
						m.what = 14;
						m.obj = serverVersion;
						handler.sendMessage(m);
					}
				}
			}
			super.run();
		}
	}

	/**
	 * Whether newVersion is newer than version, comparing the dot-separated numbers one by one
	 * ("1.10" is newer than "1.9", "1.0.1" newer than "1.0"); a missing part counts as 0.
	 */
	static boolean isNewerVersion(String version, String newVersion) {
		// For example, "2.0" against "1.9.9" stops at the first part: 2 is not less than 1, so the
		// result is false. A part that is not a plain integer, such as "0-beta", makes
		// Integer.parseInt throw.
		String[] parts = version.split("\\."), newParts = newVersion.split("\\.");
		for (int i = 0; i < Math.max(parts.length, newParts.length); i++) {
			int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
			if (part != newPart) {
				return part < newPart;
			}
		}
		return false;
	}
}
