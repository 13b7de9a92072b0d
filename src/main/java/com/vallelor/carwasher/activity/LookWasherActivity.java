/*
 * Shows nearby car washers in two tabs, a map activity and a list activity, and drives their data
 * from a location fix every 10 seconds. The location listener formats each fix into cLat/cLon and
 * forwards it to the map tab as message 2. On the first fix that reports a city, it posts message
 * 4 to MyHandler. Message 4 runs the washer query on a worker thread, and the reply (message 16)
 * is stored in Cache.carWashers before both tabs get message 1. Messages 5 and 6 switch tabs, and
 * leaving by the back button or back key passes the incoming order to delete.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.Washer;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.Cache;

import java.util.List;

@SuppressLint("HandlerLeak")
public class LookWasherActivity extends TabActivity {
	private TabHost tabHost = null;
	private Button left_btn = null;
	private Button right_btn = null;
	/**
	 * True while tab 0 (map) shows, false for tab 1 (list); the click listener and messages 5 and
	 * 6 only switch and restyle the buttons when this says the tab actually changes.
	 */
	private boolean isLeftFocus = true; //获取焦点

	// 查看洗车 百度地图开始
	private boolean islocation = false;
	/**
	 * Latest fix, rebuilt by the listener on every fix and sent to the map tab as the object of
	 * message 2.
	 */
	private MyLocationData locData = null;
	private LocationClient mLocClient = null;
	public MyLocationListenner myListener = null;

	// 查看洗车 百度地图结束
	private WasherClient washerClient;
	/**
	 * Read from the launching intent in onCreate and handed to delete on each way out of this
	 * screen.
	 */
	public static CarWashOrder clientCarWashOrder;
	/**
	 * Public and static, so the worker thread started by message 4 and any other class can post to
	 * it as LookWasherActivity.handler.
	 */
	public static MyHandler handler = null;
	/**
	 * Coordinates as strings with at least six decimal digits, rewritten on every fix and read
	 * when message 4 builds the washer query.
	 */
	private String cLat, cLon;
	private boolean threadIsRunning = false;
	/**
	 * Set from the object of message 5 just before the list tab is shown.
	 */
	public static String washer_name;
	private Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_carwash_look_washer);
		washerClient = new WasherClient();
		clientCarWashOrder = (CarWashOrder) this.getIntent().getSerializableExtra("clientCarWashOrder");
		// Must exist before initLocation(), because the first location fix posts message 4 to it.
		handler = new MyHandler();
		initView();
		initLocation();
	}


	private void initView() {
		tabHost = getTabHost();
		// Tab 0 is the map activity and tab 1 the list activity; these indices are the ones
		// setCurrentTab uses below. The indicators are empty because left_btn and right_btn do the
		// switching.
		TabHost.TabSpec tab = tabHost.newTabSpec("tab_map").setIndicator("").setContent(new Intent(this, CarWasherMapActivity.class));
		tabHost.addTab(tab);

		tab = tabHost.newTabSpec("tab_list").setIndicator("").setContent(new Intent(this, CarWasherListActivity.class));
		tabHost.addTab(tab);

		left_btn = (Button) findViewById(R.id.tab_left_btn);
		right_btn = (Button) findViewById(R.id.tab_right_btn);
		left_btn.setOnClickListener(new MyOnClickLisener());
		right_btn.setOnClickListener(new MyOnClickLisener());

		backBtn = (Button) findViewById(R.id.backBtn);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// delete returns at once and the server request runs on its own thread, so finish
				// does not wait for it.
				delete(LookWasherActivity.clientCarWashOrder);
				finish();

			}
		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		threadIsRunning = false;

		// Drops the shared washer list filled by message 16 and stops the periodic fixes started
		// in initLocation.
		if (Cache.carWashers != null) {
			Cache.carWashers.clear();
			Cache.carWashers = null;
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}

	}
	/**
	 * 定位
	 */
	private void initLocation() {
		myListener = new MyLocationListenner();

		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 10000 ms, that is every 10 seconds, for as long as the client
		// runs.
		option.setScanSpan(10000);
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.getAddrType();
		mLocClient.setLocOption(option);
		mLocClient.start(); // 调用此方法开始定位

	}

	/**
	 * 定位接口实现
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is skipped entirely, so neither the map tab nor the one-time query sees
			// it.
			if (location == null)
				return;

			locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			String lat1, lon1;
			String temp1, temp;
			lat1 = String.valueOf(location.getLatitude());
			lon1 = String.valueOf(location.getLongitude());
			// 小数部分补零到至少6位
			if (lat1 != null) {
				// Pads the fraction to six digits: latitude 31.2 gives "31.2", fraction "2", then
				// "200000", so cLat is "31.200000"; a longer fraction such as 121.4737021 is kept
				// unchanged.
				temp1 = lat1.split("\\.")[1];
				while (temp1.length() < 6) {
					temp1 = temp1 + "0";
				}
				temp1 = lat1.split("\\.")[0] + "." + temp1;

				cLat = temp1;
			}
			if (lon1 != null) {
				temp = lon1.split("\\.")[1];
				while (temp.length() < 6) {
					temp = temp + "0";
				}
				temp = lon1.split("\\.")[0] + "." + temp;
				cLon = temp;
			}
			// The map tab's handler may not exist yet, so the fix is forwarded as message 2 only
			// once it is set.
			if (CarWasherMapActivity.carWasherTabMapHandler != null) {
				Message loc = Message.obtain();
				loc.what = 2;
				loc.obj = locData;
				CarWasherMapActivity.carWasherTabMapHandler.sendMessage(loc);
			}

			// A fix without a city returns here, before the one-time query, so the query waits for
			// a fix that has one. The map tab has already received the position.
			if (mLocClient != null && mLocClient.getLocOption() != null) {
				String city = location.getCity();
				if (TextUtils.isEmpty(city)) {
					return;

				}
			}
			// islocation makes message 4 go out only once per activity, even though fixes keep
			// arriving every 10 seconds.
			if (islocation != true) {
				if (handler != null) {
					handler.sendEmptyMessage(4);
				}
				islocation = true;

			}

		}

	}

	/**
	 * 自己的handler类
	 */
	public class MyHandler extends Handler {

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// A query answered after the user has left changes nothing.
			if (isFinishing()) {
				return;
			}
			int what = msg.what;
			switch (what) {
			case 4:
				boolean isOpen = AppUtils.checkNet(LookWasherActivity.this);
				// With no network, the settings dialog is shown and no query is started.
				// islocation is already true, so later fixes do not post message 4 again.
				if (!isOpen) {
					AppUtils.netSettingDialog(LookWasherActivity.this);
					break;
				}

				final Washer washer = new Washer();
				washer.setLatitude(cLat);
				washer.setLongitude(cLon);
				washer.setOpreate_type(17);// 查询洗车工
				washer.setRadius(5);

				// The query runs off the main thread. The list comes back as message 16, and any
				// exception is sent as message 2, which shows the network settings dialog.
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							List<Washer> washers = washerClient.queryCarWasher(washer);
							Message msg = Message.obtain();
							msg.what = 16;
							msg.obj = washers;
							handler.sendMessage(msg);
						} catch (Exception e) {
							handler.sendEmptyMessage(2);
						}
					}
				}).start();
				break;
			case 2:
				AppUtils.netSettingDialog(LookWasherActivity.this);
				break;
			case 16:// 查询洗车工结果
				Cache.carWashers = (List<Washer>) msg.obj;
				// For a null or empty reply, a dialog offers an appointment instead. Confirm opens
				// MapViewActivity with WashCarType "Appointment", deletes the order, then finishes
				// this activity and CarWashInfoActivity; cancel only closes the dialog. The tabs
				// are still notified below.
				if (Cache.carWashers == null || Cache.carWashers.size() == 0) {
					AlertDialog.Builder nw = new AlertDialog.Builder(LookWasherActivity.this);
					nw.setTitle("温馨提示");
					String msg0 = "附近暂无洗车工，请选择预约洗车";
					nw.setMessage(msg0);
					nw.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent();
							it.putExtra("WashCarType", "Appointment");
							it.setClass(LookWasherActivity.this, MapViewActivity.class);
							LookWasherActivity.this.startActivity(it);
							delete(clientCarWashOrder);
							finish();
							AppManager.getAppManager().finishSomeActivity(CarWashInfoActivity.class);
						}
					});
					nw.setNegativeButton("取消", null);
					nw.create().show();
				}
				if (CarWasherMapActivity.carWasherTabMapHandler != null) {
					CarWasherMapActivity.carWasherTabMapHandler.sendEmptyMessage(1);

				}

				if (CarWasherListActivity.carWasherTabListHandler != null) {
					CarWasherListActivity.carWasherTabListHandler.sendEmptyMessage(1);

				}

				break;
			case 5:
				// Stores the washer name, then moves to the list tab with the same styling as a
				// click on the right button; message 6 is the mirror that returns to the map tab.
				washer_name = (String) msg.obj;
				if (isLeftFocus) {
					tabHost.setCurrentTab(1);
					isLeftFocus = false;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_map_down);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_list_up);
				}
				break;
			case 6:
				if (!isLeftFocus) {
					tabHost.setCurrentTab(0);
					isLeftFocus = true;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_map_up);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_list_down);
				}
				break;
			}

		}
	}

	/** 标签点击事件 */
	private class MyOnClickLisener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			// Each button only switches tabs and restyles when the other tab is showing, so
			// repeated taps do nothing.
			case R.id.tab_left_btn:
				if (!isLeftFocus) {
					tabHost.setCurrentTab(0);
					isLeftFocus = true;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_map_up);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_list_down);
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
			}

		}

	}

	/**
	 * Copies the order's fields into a new CarWashOrder, with order type 1, wash status 1 and
	 * operate type 50, and sends it through washerClient.delete on a new thread, so the caller
	 * never blocks.
	 */
	private void delete(final CarWashOrder carWashOrder) {

		new Thread(new Runnable() {
			int isDelete = 0;

			@Override
			public void run() {
				try {
					final CarWashOrder order = new CarWashOrder();
					order.setCus_id(carWashOrder.getCus_id());
					order.setCus_uname(carWashOrder.getCus_uname());
					order.setCar_describe(carWashOrder.getCar_describe());
					order.setCar_num(carWashOrder.getCar_num());
					order.setLat(carWashOrder.getLat());
					order.setLgt(carWashOrder.getLgt());
					order.setPosition(carWashOrder.getPosition());
					order.setPrice(carWashOrder.getPrice());
					order.setCus_mobile(carWashOrder.getCus_mobile());
					order.setOrder_type(1);
					order.setCar_wash_status(1);
					order.setDeadline(carWashOrder.getDeadline());
					order.setRaise_money(carWashOrder.getRaise_money());
					order.setPay_type(carWashOrder.getPay_type());
					order.setPay_card(carWashOrder.getPay_card());
					order.setId(carWashOrder.getId());
					order.setOrder_id(carWashOrder.getOrder_id());
					order.setCreate_time(carWashOrder.getCreate_time());
					order.setUpdate_time(carWashOrder.getUpdate_time());

					order.setOpreate_type(50);
					isDelete = washerClient.delete(order);

				} catch (CarWashException e) {

				}

			}
		}).start();

	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on ACTION_DOWN, so one press of back sends one request. The event then goes on
		// to super, so the normal back handling still closes the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			delete(clientCarWashOrder);

		}
		return super.dispatchKeyEvent(event);
	}

}
