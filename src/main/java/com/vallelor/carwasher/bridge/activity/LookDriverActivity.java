/*
 * Hosts a two-tab screen, map and list, for finding nearby drivers, and feeds both tabs from one
 * location and search loop. A location client reports a fix about every 10 seconds; each fix is
 * padded into the cLat/cLon strings and forwarded to the map tab, and the first fix triggers a
 * search by posting message 4 to the static lookDriverHandler. Message 4 runs the remote search on
 * a worker thread, whose result comes back as message 2, is stored in Cache.drivers and announced
 * to both tabs with message 1. A background thread repeats the search every five minutes once
 * coordinates exist, and onDestroy stops location, that thread and the shared driver cache.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.Cache;
import com.vallelor.carwasher.utils.UserControl;

import java.util.List;

import org.valleLor.server.common.DriverBean;

/**
 * 寻找师傅
 */
@SuppressLint("HandlerLeak")
public class LookDriverActivity extends TabActivity {

	/**
	 * Tab 0 is the map tab and tab 1 the list tab, in the order initView adds them; the button
	 * click listener relies on these indexes.
	 */
	private TabHost tabHost;

	// The current state
	private Button left_btn;
	private Button right_btn;
	/**
	 * Tracks which of the two buttons is selected so a click on the already selected one does
	 * nothing; starts true because tab 0 is shown first.
	 */
	private boolean isLeftFocus = true;

	private Button backBtn;

	

	// 定位相关
	private boolean islocation = false;
	/**
	 * Static so the tab activities and the worker threads can post to it; it handles message 4
	 * (start a search), 2 (search result) and Constants.ERROR_NET.
	 */
	public static MyHandler lookDriverHandler = null;
	private LocationClient mLocClient = null;
	/**
	 * Last fix as map data, rebuilt on each location callback and sent to the map tab.
	 */
	private MyLocationData locData = null;
	public MyLocationListenner myListener = null;

	private BridgeClient client; // 远程网络对象

	// 得到的经纬度
	private String cLat;
	/**
	 * cLat and cLon stay null until the first fix, and the refresh thread skips its search while
	 * either is null.
	 */
	private String cLon;

	/**
	 * Keeps the refresh loop alive; set in startThread and cleared in onDestroy.
	 */
	private boolean threadIsRunning = false;

	private SharedPreferences sp = null;
	
	private CarWasherClientApplication app;


	public void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_look_driver);
		CarWasherClientApplication.lookDriverActivity = this;
		client = new BridgeClient();
		app = (CarWasherClientApplication)getApplication();
		// The same "user_data" store receives the city of each fix that has one.
		sp = getSharedPreferences("user_data", MODE_PRIVATE);

		// Created before initLocation() so the first location fix finds a handler to post the
		// initial search to.
		lookDriverHandler = new MyHandler();

		initView();

		// Location starts before the refresh thread; that thread waits five minutes before its
		// first search, so the initial search comes from the first fix.
		initLocation();
		startThread();

	}
	private void initView() {
		// 初始化 TabHost 对象

		tabHost = getTabHost();

		// 添加地图界面
		TabHost.TabSpec spec = tabHost.newTabSpec("tab_map").setIndicator("")
				.setContent(new Intent(this, TabMapActivity.class));
		tabHost.addTab(spec);
		// 添加列表界面

		spec = tabHost.newTabSpec("tab_list").setIndicator("").setContent(
				new Intent(this, TabListActivity.class));

		// The tab indicators are empty because the two custom buttons switch tabs instead.
		tabHost.addTab(spec);

		left_btn = (Button) findViewById(R.id.tab_left_btn);
		right_btn = (Button) findViewById(R.id.tab_right_btn);
		left_btn.setOnClickListener(new MyOnClickLisener());
		right_btn.setOnClickListener(new MyOnClickLisener());

		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				LookDriverActivity.this.finish();

			}
		});
	}

	private void startThread() {

		// The loop sees this flag after each 300000 ms (5 minute) sleep, so after onDestroy the
		// thread can live up to one more sleep, then exits without a search.
		threadIsRunning = true;
		// 开启刷新线程
		new Thread() {
			@Override
			public void run() {
				while (threadIsRunning) {
					SystemClock.sleep(300000);
					if (threadIsRunning && cLat != null && cLon != null) {
						try {
							// Only posts message 4; the handler then checks the network and starts
							// the actual search on its own worker thread.
							lookDriverHandler.sendEmptyMessage(4);
						} catch (Exception e) {
							lookDriverHandler.sendEmptyMessage(Constants.ERROR_NET);
						}
					}
				}
			};
		}.start();
	}

	private void initLocation() {

		myListener = new MyLocationListenner();

		mLocClient = new LocationClient(this); // 隐含对象
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true); // gps
		// These bd09ll coordinates are what later go into search requests as latitude and
		// longitude.
		option.setCoorType("bd09ll"); // 设置坐标类型

		// A 10000 ms scan span makes onReceiveLocation run repeatedly, so cLat and cLon keep
		// following the user between searches.
		option.setScanSpan(10000); // 10秒定时定位一次
		// 门址类型
		option.getAddrType();

		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	@Override
	protected void onStart() {
		// Restarts the client only if it is stopped, and asks for an immediate fix instead of
		// waiting for the next scan.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
			mLocClient.requestLocation(); // 发起定位请求
		}
		super.onStart();
	}

	private void stopLocation() {
		if (mLocClient != null)
			mLocClient.stop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		stopLocation();
		this.threadIsRunning = false;
		// Emptying the shared list the tabs read means a later visit to this screen starts without
		// stale drivers.
		if (Cache.drivers != null) {
			Cache.drivers.clear();
			Cache.drivers = null;

		}

	}

	public class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 2:
				// The search worker in case 4 puts the searchDriverAround result in obj; the tabs
				// read it back from Cache.drivers when they get message 1.
				Cache.drivers = (List<DriverBean>) msg.obj;
				if (TabMapActivity.mapHandler != null) {
					TabMapActivity.mapHandler.sendEmptyMessage(1);
				}
				if (TabListActivity.listHandler != null) {
					TabListActivity.listHandler.sendEmptyMessage(1);
				}
				break;
			case 4:

				// Without a network the search is skipped and only the settings dialog is shown;
				// the first-fix trigger does not retry, but the refresh thread or the list menu
				// can.
				if (!AppUtils.checkNet(LookDriverActivity.this)) {

					AppUtils.netSettingDialog(LookDriverActivity.this);
				} else {

					final DriverBean bean = new DriverBean();
					bean.setUserType("1");
					bean.setLatitude(cLat);
					bean.setLongitude(cLon);
					bean.setType("driverInfo");
					bean.setCustomerId(UserControl.getUser("6"));
					// 当前级别不高于15级时，radius为150000，否则为60000
					int radius = TabMapActivity.zoomLevel > 15 ? 60000 : 150000;
					// Example: at zoomLevel 16 the radius is 60000, at 15 or below it is 150000,
					// so a closer zoom searches a smaller area.
					bean.setRadius(radius);
					// The blocking search runs off the UI thread; its result or failure returns to
					// the UI through lookDriverHandler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								List<DriverBean> drivers = client
										.searchDriverAround(bean);// 寻找附近的师傅

								Message msg = Message.obtain();
								msg.what = 2;
								msg.obj = drivers;
								lookDriverHandler.sendMessage(msg);

							} catch (Exception e) {
								// Any exception from the search, not only network errors, ends in
								// the network settings dialog.
								lookDriverHandler.sendEmptyMessage(Constants.ERROR_NET);
							}

						}
					}).start();

				}
				break;
			case Constants.ERROR_NET:
				AppUtils.netSettingDialog(LookDriverActivity.this);
				break;

			}

		};
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			// Accuracy and position come from the fix, while the direction is the fixed value 100.
			LookDriverActivity.this.locData = 
					new MyLocationData.Builder()
			.accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(100)
			.latitude(location.getLatitude())
			.latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();

			// 经纬度格式化，小数位不足6位时补0
			String latitude = String.valueOf(location.getLatitude());
			if (latitude != null) {
				// Pads the fractional digits to at least six, e.g. 30.5 becomes 30.500000; a
				// longer fraction such as 30.1234567 is kept whole, not cut.
				String temp0 = latitude.split("\\.")[1];
				while (temp0.length() < 6) {

					temp0 = temp0 + ("0");

				}

				cLat = latitude.split("\\.")[0] + "."
						+ temp0;
			}

			String longitude = String.valueOf(location.getLongitude());
			if (longitude != null) {
				String temp1 = longitude.split("\\.")[1];
				while (temp1.length() < 6) {

					temp1 = temp1 + ("0");

				}
				cLon = longitude.split("\\.")[0]
						+ "."
						+ temp1;
			}
			// The map tab may not exist yet, hence the null check; message 2 there carries
			// locData.
			if (TabMapActivity.mapHandler != null) {

				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = locData;
				TabMapActivity.mapHandler.sendMessage(msg);
			}

			// 首次定位成功后请求附近的师傅
			if (!islocation) {
				// islocation makes this fire only for the first fix; later searches come from the
				// refresh thread or the list menu.
				if (lookDriverHandler != null)
					lookDriverHandler.sendEmptyMessage(4);
				islocation = true;
			}
			String city = location.getCity();
			if (!TextUtils.isEmpty(city)) {
				if (sp != null) {
					// commit writes synchronously on the UI thread, once for every fix that
					// reports a city.
					sp.edit().putString("city", city).commit();
				}

			}

		}
	}

	private class MyOnClickLisener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			case R.id.tab_left_btn:
				// Switching happens only when the other tab is active; the up and down drawables
				// mark which button is selected.
				if (!isLeftFocus) {

					tabHost.setCurrentTab(0);

					isLeftFocus = true;

					left_btn.setBackgroundResource(R.drawable.tab_carwasher_map_up);
					right_btn
							.setBackgroundResource(R.drawable.tab_carwasher_list_down);
				}
				break;
			case R.id.tab_right_btn:
				if (isLeftFocus) {
					tabHost.setCurrentTab(1);
					isLeftFocus = false;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_map_down);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_list_up);

				}
				break;

			default:
				break;
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		
	};

}
