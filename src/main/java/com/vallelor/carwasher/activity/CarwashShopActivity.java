/*
 * Hosts a two-tab screen, map (CarwashShopMapActivity) and list (CarwashShopListActivity), and
 * feeds both with car wash shops near the user. A Baidu LocationClient reports a fix every 10 s;
 * each fix is formatted into cLat/cLon and passed as message 2 to
 * CarWasherClientApplication.mapHandler. The first fix that names a city sends message 4 to
 * LookmainHandler. Message 4 queries shops on a background thread and posts the list back as 39,
 * which stores it in Cache.shopBeans and tells the map and list handlers, with message 1, to
 * redraw. Query failures and a lost network end in a network settings dialog.
 */
package com.vallelor.carwasher.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.Cache;

import java.util.List;

public class CarwashShopActivity  extends TabActivity{
	private TabHost tabHost = null;
	/**
	 * Tracks which tab is showing; both buttons and message 5 keep it in step with the button
	 * backgrounds.
	 */
	private boolean isLeftFocus = true;
	private Button left_btn = null;
	private Button right_btn = null;
	/**
	 * Set once the first fix with a city has started the shop query, so later fixes do not query
	 * again.
	 */
	private boolean islocation = false;
	/**
	 * Decimal strings with at least six fraction digits, written only by the location listener and
	 * read by message 4.
	 */
	private String cLat; 
	private String cLon; 
	private MyLocationData locData = null;
	private LocationClient mLocClient = null;
	private MyLocationListener myLocationListener = null;
	private SharedPreferences sp = null;
	private MyHandler myHandler = null;
	private WasherClient client = null;
	private CarWasherClientApplication app = null;
    private Button backBtn;
	
	public void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		sp = getSharedPreferences("user_data", MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_carwash_shop);
		client = new WasherClient();
		app = (CarWasherClientApplication) getApplication();
		myHandler = new MyHandler();
		// Publishing the handler and activity in static fields lets the location listener and
		// other screens post here.
		CarWasherClientApplication.LookmainHandler = myHandler;
		CarWasherClientApplication.LookmainActivity = this;
		initView();
		initLocation();
		// cLat and cLon are only set by the listener, so this path queries only if a fix is
		// already recorded; otherwise the first fix with a city starts the query.
		if(cLat!=null && cLon!=null){
			try {
				myHandler.sendEmptyMessage(4);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(2);
			}
			
		}
		
	}
	
	private void initView(){
		tabHost = getTabHost();
		TabHost.TabSpec spec = tabHost.newTabSpec("tab_map")
				.setIndicator("")
				.setContent(new Intent(this, CarwashShopMapActivity.class));
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("tab_list")
				.setIndicator("")
				.setContent(new Intent(this, CarwashShopListActivity.class));
		tabHost.addTab(spec);
        
		left_btn = (Button) findViewById(R.id.tab_left_btn);
		right_btn = (Button) findViewById(R.id.tab_right_btn);
		left_btn.setOnClickListener(new MyOnClickLisener());
		right_btn.setOnClickListener(new MyOnClickLisener());
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	private void initLocation(){
		mLocClient = new LocationClient(this);
		myLocationListener = new MyLocationListener();
		mLocClient.registerLocationListener(myLocationListener); // 监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 10000 ms means a new fix every 10 s for as long as the client runs.
		option.setScanSpan(10000); //设置扫描间隔时间
		option.setIsNeedAddress(true); // 返回地址信息
		option.getAddrType();
		mLocClient.setLocOption(option); // 设置定位参数
		mLocClient.start(); // 启动定位SDK
	}
	@Override
	protected void onStart() {
		// The first onStart after onCreate finds the client already started by initLocation, so
		// nothing happens.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
            mLocClient.requestLocation(); // 请求定位
		}
		super.onStart();
	}
	private void stopLocation() {
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		// The published handler and activity are let go, unless a newer screen has replaced them.
		if (CarWasherClientApplication.LookmainHandler == myHandler) {
			CarWasherClientApplication.LookmainHandler = null;
			CarWasherClientApplication.LookmainActivity = null;
		}
		// Drops the shared shop list so a later screen does not show shops from this search.
		if(Cache.shopBeans!=null){
			Cache.shopBeans.clear();
			Cache.shopBeans=null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private class MyOnClickLisener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			case R.id.tab_left_btn:
				// Clicking the button of the tab already shown does nothing.
				if(!isLeftFocus){
					tabHost.setCurrentTab(0);
					isLeftFocus = true;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_map_up);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_list_down);
				}
				break;
			case R.id.tab_right_btn:
				if(isLeftFocus){
					tabHost.setCurrentTab(1);
					isLeftFocus = false;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_map_down);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_list_up);
				}
				break;
			}
		}
	}
	
	
	public class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// A query answered after the user has left changes nothing.
			if (isFinishing()) {
				return;
			}
			int what = msg.what;
			switch(what){
			// msg.obj is the list from the query thread and must be non-null; message 1 then tells
			// the map and list tabs to read Cache.shopBeans again.
			case 39:
				Cache.shopBeans = (List<CarWashShopBean>) msg.obj;
				if(!Cache.shopBeans.isEmpty()){
					Log.d("cachetrace", "\u4fdd\u5b58\u5230\u5168\u5c40\u53d8\u91cf----Cache.shopBeans"+Cache.shopBeans.size()+Cache.shopBeans.get(0).getAddress()+Cache.shopBeans.get(0).getDistance()+Cache.shopBeans.get(0).getName()+Cache.shopBeans.get(0).getImage1()+Cache.shopBeans.get(0).getLatitude()+Cache.shopBeans.get(0).getLongitude());
				}
				if(CarWasherClientApplication.mapHandler!=null){
					CarWasherClientApplication.mapHandler.sendEmptyMessage(1);
				}
				if(CarWasherClientApplication.listHandler!=null){
					CarWasherClientApplication.listHandler.sendEmptyMessage(1);
				}
			break;
			case 2:{
				AppUtils.netSettingDialog(CarwashShopActivity.this);
				break;
			}
			case 4: {
				// Without a network no thread is started, and the dialog is shown instead.
				if(!AppUtils.checkNet(CarwashShopActivity.this)){
					AppUtils.netSettingDialog(CarwashShopActivity.this);
					break;
				}
				final CarWashShopBean bean=new CarWashShopBean();
				bean.setLatitude(cLat);
				bean.setLongitude(cLon);
				bean.setType("40");
				Log.d("loctrace", "bean.getLongitude()--------"+bean.getLongitude());
				// The radius is 60000 when the map's stored zoom is above 15, else 150000: zoom 16
				// gives 60000, and zoom 14 gives 150000.
				bean.setRadius(CarwashShopMapActivity.zoomLevel>15?60000:150000);
				// The query runs off the main thread, and its result or any exception comes back
				// to this handler as 39 or 2, so Cache and views are only touched on the main
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final List<CarWashShopBean> shops = client
									.queryCarWashShop(bean);				
							if(shops.size()>1){
								Log.d("loctrace3", "\u7b2c\u4e8c\u6b21--\u4f20\u503cList<CarWashShopBean> drivers==="+shops.get(0).getLongitude()+"-------------"+shops.get(1).getLongitude()+"-------------");
							}
							Message msg = Message.obtain();
							msg.what = 39;
							msg.obj = shops;
							myHandler.sendMessage(msg);
						} catch (Exception e) {
							myHandler.sendEmptyMessage(2);
						}
						
						
					}
				}).start();
				break;
			}
			case 5:{                                 //切换到列表页
				// Does what the right button does, so the shown tab and the button states stay
				// consistent.
				if(tabHost!=null && tabHost.getCurrentTab()!=1){
					tabHost.setCurrentTab(1);
					isLeftFocus = false;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_map_down);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_list_up);
				}
				break;
			}
			}
		}
	}
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
            if(location!=null){
            	// Each fix becomes MyLocationData with a fixed direction of 100 for the map, and
            	// padded strings for the query.
            	locData = new MyLocationData.Builder()
        		.accuracy(location.getRadius())
        		// 此处设置开发者获取到的方向信息，顺时针0-360
        		.direction(100).latitude(location.getLatitude())
        		.longitude(location.getLongitude()).build();        		
    			String latitude = String.valueOf(location.getLatitude());
    			if(latitude!=null){
    				// 小数部分补足6位
        			String temp0 =  latitude.split("\\.")[1];
        			while(temp0.length()<6){
        				temp0 = temp0 + "0";
        			}
        			String strlat = latitude.split("\\.")[0]+"."+temp0;
        			cLat = strlat; 
        		}
    			Log.d("loctrace2", "location.getLongitude()------------------"+location.getLongitude());
    			String longitude = String.valueOf(location.getLongitude());
    			if(longitude!=null){
        			String temp1 =  longitude.split("\\.")[1];
        			while(temp1.length()<6){
        				temp1 = temp1+ "0";
        			}
        			Log.d("loctrace2", "temp1------------------"+temp1);
        			String strlon = longitude.split("\\.")[0]+"."+temp1;
        			Log.d("loctrace2", "longitude.split(\\.)[0]------------------"+longitude.split("\\.")[0]);
        			cLon = strlon; 
        			Log.d("loctrace2", "cLon------------------"+cLon);
        		}
    			LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
    			Log.d("loctrace2", "ll===========" + ll);
    			Log.d("loctrace2", "===========" + "location.getLongitude() * 1e6"+location.getLongitude() * 1e6+"( int )"+(int)(location.getLongitude()*1e6));
    			Log.d("loctrace2", "/le6===========" + (locData.longitude/1e6));
    			// The map tab gets every fix as message 2, not just the first.
    			if(CarWasherClientApplication.mapHandler!=null){
    				Message msg = Message.obtain();
    				msg.what = 2;
    				msg.obj = locData;
    				CarWasherClientApplication.mapHandler.sendMessage(msg);
    			}
			
				String city = location.getCity();
				// A fix without a city neither saves one nor starts the query, so islocation stays
				// false until a fix names a city.
				if(!TextUtils.isEmpty(city)){
					if(sp!=null){
						sp.edit().putString("city", city).commit();
					}
					if(!islocation){
						// LookmainHandler is this activity's own handler, set in onCreate, unless
						// a newer instance has replaced it.
						if(CarWasherClientApplication.LookmainHandler!=null){
							CarWasherClientApplication.LookmainHandler.sendEmptyMessage(4);
						}
						islocation=true;
					}
				}
		 }
		}
	}
}
