/*
 * Lets the user choose a vehicle position on a map and passes it on to CarWashInfoActivity. The
 * first location fix sets the chosen coordinates and address and centers the map. After that, each
 * time the user stops panning, the map center becomes the chosen point and a reverse geocode
 * refreshes the address text and position. Confirm forwards latitude, longitude, address, city and
 * the incoming WashCarType only when a real address is shown and both coordinates are nonzero.
 * Fixes run only between onStart and onStop.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.utils.MyIcon;

@SuppressLint("HandlerLeak")
public class MapViewActivity extends BaseActivity implements BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	public MyLocationListenner myListener;
	private Button map_view_btn_back;
	private Button map_view_btn_confirm;
	/**
	 * Static, like the coordinates below; confirm reads its text to decide whether an address has
	 * been resolved.
	 */
	static TextView showAddr;
	GeoCoder mSearch = null;
	/**
	 * Being static, these keep their values across instances of this activity. They start at zero
	 * before any fix or pan, and confirm treats zero as not yet located.
	 */
	private static double latitude;
	private static double longitude;
	private String position;
	private String washCarType;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	private String cityString = null;
	private String addressStr = null;
	/**
	 * Confirm stores the shown address text here before comparing it with the two placeholder
	 * strings.
	 */
	private String pos = null; // 判断选中位置是否定位成功
	private volatile boolean isFirstLocation = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.vallelor_map_view_activity);
		super.onCreate(savedInstanceState);
		washCarType = getIntent().getStringExtra("WashCarType");
		showAddr = (TextView) findViewById(R.id.showAddr);
		MyIcon mi = new MyIcon(this);
		// Full-screen overlay added on top of the map view through the window, after the layout is
		// set.
		getWindow().addContentView(mi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));// 添加在百度地图的最上面,FIll_PARENT表示填满全屏

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放级别
		mBaiduMap.setMaxAndMinZoomLevel(3.0f, 19.0f);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomBy(18.0f);
		mBaiduMap.setMapStatus(msu);
		// Only configures the client; it is started in onStart.
		initLocation();
		mBaiduMap.setOnMapStatusChangeListener(this);
		// 实例化Geocoder，并注册结果监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// 初始化顶部按钮
		initMapView();
	}

	private void initLocation() {
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		myListener = new MyLocationListenner();
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(300000); // 5分钟执行一次
		option.setIsNeedAddress(true); // 需要返回地址信息
		mLocationClient.setLocOption(option);
	}

	private void initMapView() {
		// 顶部左取消按钮
		map_view_btn_back = (Button) findViewById(R.id.map_view_btn_back);
		map_view_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 顶部右确定按钮
		map_view_btn_confirm = (Button) findViewById(R.id.map_view_btn_confirm);
		map_view_btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pos = showAddr.getText().toString();
				// Both the initial text and the text shown while panning count as no address. A
				// failed reverse geocode leaves "获取位置中..." in place, so confirm keeps refusing
				// until a later pan succeeds.
				if (pos.equals("车辆位置信息") || pos.equals("获取位置中...")) {
					Toast.makeText(MapViewActivity.this, "车辆位置信息没有显示成功，请移动地图重新定位显示！", Toast.LENGTH_LONG).show();
				} else if (latitude == 0 || longitude == 0) {
					Toast.makeText(MapViewActivity.this, "正在定位，请稍后！", Toast.LENGTH_LONG).show();
				} else {
					Intent it = new Intent();
					it.putExtra("lat", latitude);// 传选中的当前位置的纬度给活动界面
					it.putExtra("lon", longitude);// 传选中的当前位置的经度给活动界面
					it.putExtra("pos", position);// 传选中的当前位置给活动界面
					it.putExtra("cityString", cityString);//传已经定位的城市给活动界面
					it.putExtra("WashCarType", washCarType);
					it.setClass(MapViewActivity.this, CarWashInfoActivity.class);
					MapViewActivity.this.startActivity(it);
					// Finishing after the start removes this screen from the back stack, so going
					// back from the info screen does not return here.
					finish();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// onStop stops the client, so each return to the foreground starts it again; the check
		// avoids a second start if it is already running.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 定位接口实现
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so a fix that arrives after that is ignored.
			if (location != null && mMapView != null) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())// 设置定位数据的精度信息，单位：米
						.latitude(location.getLatitude())// 纬度
						.longitude(location.getLongitude())// 经度
						.build();
				mBaiduMap.setMyLocationData(locData);

				// City and address are refreshed on every fix, so the cityString that confirm
				// passes comes from the latest fix, not from the panned point.
				cityString = location.getCity();
				addressStr = location.getAddrStr();
				Log.d("mapdebug", showAddr + "");

				// Only the first fix sets the chosen point and moves the camera, so later fixes
				// neither replace a point chosen by panning nor drag the map away from it.
				if (isFirstLocation) {
					isFirstLocation = false;
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					position = addressStr;
					showAddr.setText(addressStr);
					LatLng ll = new LatLng(latitude, longitude);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			}
		}
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
		// The reverse geocode is asynchronous, but the coordinates are updated here at once. Until
		// the result arrives, the text shows the panning placeholder, so confirm cannot send
		// coordinates that do not match an address.
		LatLng latLng = mBaiduMap.getMapStatus().target;
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
		latitude = mBaiduMap.getMapStatus().target.latitude;
		longitude = mBaiduMap.getMapStatus().target.longitude;
		Log.d("mapmove", latitude + "========");

	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {
		// 地图开始移动时，显示获取位置中的提示
		showAddr.setText("获取位置中...");
		Log.d("mapdebug1", showAddr + "");

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure only a toast is shown: the text stays at the placeholder and position keeps
		// the previous address.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			showAddr.setText(result.getAddress());
			position = result.getAddress();

		} else {
			Toast.makeText(MapViewActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		}
	}

}
