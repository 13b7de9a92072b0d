/*
 * Shows car washers from Cache.carWashers as markers on a Baidu map, together with the user's
 * position, and all map updates arrive through MyHandler, which is published in the static
 * carWasherTabMapHandler so other classes can post to it. Message 1 redraws the markers and, once
 * a position is known, zooms to fit the distance from the user to the last washer in the list.
 * Message 2 feeds a position fix and centres the map on the first one. Tapping a marker opens an
 * info window built from the washer stored in that marker's extra info, and the zoom is kept in
 * the static zoomLevel across instances.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.Washer;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.BaiduZoomLevelUtil;
import com.vallelor.carwasher.utils.Cache;

import java.util.ArrayList;

public class CarWasherMapActivity extends Activity {
	private MapView mapView = null;
	private BaiduMap mBaiduMap = null;
	MyLocationData locationData = null;
	private BitmapDescriptor washerMarker = null;
	private CarWasherClientApplication app = null;
	/**
	 * Static so other classes can reach the live instance; set in onCreate and cleared in
	 * onDestroy only while it still points at this instance's handler.
	 */
	public static MyHandler carWasherTabMapHandler;
	private MyHandler myHandler;
	/**
	 * Shared by every instance: each new map starts at the last zoom recordZoomLevel stored, as an
	 * int, and at 16 before any is stored.
	 */
	public static int zoomLevel = 16;
	InfoWindow mInfoWindow = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwasher_tab_map);
		app = (CarWasherClientApplication)getApplication();
		// One handler under two names: the static one for senders, and the field that onDestroy
		// compares against.
		carWasherTabMapHandler = myHandler = new MyHandler();
		asyncImageLoader = new AsyncImageLoader();
		 washerMarker = BitmapDescriptorFactory.fromResource(R.drawable.washermarker_xi);

		initView();
	}
	private void initView() {
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setClickable(true);
		mBaiduMap = mapView.getMap();
        mBaiduMap.setMaxAndMinZoomLevel(3.0f, 19.0f);
		// Restores the shared zoom, so a map reopened after the user zoomed to 15.7 starts at 15.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				recordZoomLevel(); //当视角改变缩放时，记录下此时的地图缩放级别
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				// A tap on empty map closes any open washer window; taps on the map's own POIs are
				// left unhandled by returning false.
				mBaiduMap.hideInfoWindow();	
			}
		});
		// Each marker click inflates its own pop view and replaces this one.
		popView = this.getLayoutInflater().inflate(R.layout.carwasher_overlay_pop, null);
		 
	}
	@Override
	protected void onResume() {
		if(mapView!=null){
		mapView.onResume();
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Other classes stop posting here, and what they posted is dropped, before the map goes.
		if (carWasherTabMapHandler == myHandler) {
			carWasherTabMapHandler = null;
		}
		myHandler.removeCallbacksAndMessages(null);
		if (mapView!=null) {
			mapView.onDestroy();
			mapView =null;
		}
		super.onDestroy();
	}
	/**
	 * Created with no Looper in onCreate, so it runs on the main thread and every map change below
	 * happens there.
	 */
	@SuppressLint("HandlerLeak")    
	public class MyHandler extends Handler{	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
				case 1:
					// The markers of an earlier message 1 are taken off first.
					mBaiduMap.clear();
					// Coordinates are strings. The dot is dropped, with the fraction padded or cut
					// to six digits, and the digits are divided by 1e6, so "31.230416" becomes
					// 31230416 and then 31.230416. A non-numeric value throws
					// NumberFormatException out of handleMessage.
					ArrayList<Washer> list = (ArrayList<Washer>) Cache.carWashers;
	            	if(list!=null && list.size()!=0){
	            		for (int i = 0; i<list.size(); i++) {
	            			Washer bean = list.get(i);     
	            			String[] ltss = bean.getLatitude().split("\\.");
	            			String[] lnss = bean.getLongitude().split("\\.");
	            			String lats = "";
	            			String lons = "";
	            			if (ltss.length>=2) {
	            				lats = ltss[0] + (ltss[1] + "000000").substring(0, 6);
							}else {
								// With no dot the whole value is taken as degrees, so "31" becomes
								// "31000000", that is 31.0.
								lats = bean.getLatitude() + "000000";
							}
	            			if (lnss.length>=2) {
	            				lons = lnss[0] + (lnss[1] + "000000").substring(0, 6);
							}else {
								lons = bean.getLongitude() + "000000";
							}
	            			// The largest longitude, 180, becomes 180000000, which still fits an
	            			// int.
	            			lat = Integer.parseInt(lats);
	            			lon = Integer.parseInt(lons);
	            			LatLng point = new LatLng(lat/1e6, lon/1e6);
	            			OverlayOptions options = new MarkerOptions().position(point).icon(washerMarker);
	            			Marker marker = (Marker) mBaiduMap.addOverlay(options);
	            			// The washer travels with its marker under "info", which is how the
	            			// click listener in addmarker finds it again.
	            			final Bundle bundle = new Bundle();
	            			bundle.putSerializable("info", bean);
	            			marker.setExtraInfo(bundle);
	            		}
	            		// Runs after the markers exist, and on each message 1 it sets the map's
	            		// marker click listener again.
	            		addmarker(); 
	            		if (mapView!=null) {
	            			mapView.refreshDrawableState();
						}
	            		// The last entry is taken as the farthest washer; computeZoomLevel does
	            		// nothing until a message 2 has set locationData.
	            		Washer farthest_washer = list.get(list.size()-1);
	            		computeZoomLevel(farthest_washer); //计算地图缩放等级
	            	}
	            	break;
				case 2:
					// 开启定位图层
					mBaiduMap.setMyLocationEnabled(true);
					// msg.obj must be a MyLocationData or null; a null fix turns on the location
					// layer but changes nothing else.
					locationData = (MyLocationData) msg.obj;
					if (locationData!=null) {
						// 设置定位数据
						mBaiduMap.setMyLocationData(locationData);
						if (mBaiduMap!=null) {
							try {
								// Only the first fix recentres the map; later fixes move the
								// location dot without pulling the view away from where the user
								// has panned.
								if (isFirstLoc) {
									isFirstLoc = false;
									MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(locationData.latitude, locationData.longitude));
									//LatLng target - 要移动到地图中心点位置的经纬度坐标
									mBaiduMap.animateMapStatus(u);                   //以动画方式更新地图状态
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				default:
					break;
			}
			
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	private int lat ;
	private int lon ;
	private View popView;
	private Boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Marker extra info must hold a Washer under "info", as message 1 puts there, or the click
	 * listener below cannot build its window.
	 */
	private void addmarker(){
		mBaiduMap
		.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
		/**
		 * 地图 Marker 覆盖物点击事件监听函数
		 *
		 * @param marker
		 *            被点击的 marker
		 */
			public boolean onMarkerClick(Marker marker) {								
				final Washer info = (Washer) marker.getExtraInfo().get("info");
					LatLng ll = marker.getPosition();
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					// The anchor is moved 107 px up and 67 px right of the marker on screen, then
					// converted back to a coordinate, so the bubble sits off the icon; a marker at
					// (200, 500) anchors at (267, 393).
					p.y -= 107;
					p.x += 67;
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					// A fresh view for each click, so the window never shows an earlier washer's
					// name or image.
					popView = getLayoutInflater().inflate(R.layout.carwasher_overlay_pop, null);
					RelativeLayout pop_qipaoLayout = (RelativeLayout) popView.findViewById(R.id.pop_qipao);
					TextView popView_washer_name = (TextView) pop_qipaoLayout.findViewById(R.id.pop_carwasher_name);
					ImageView pop_washer_image = (ImageView) pop_qipaoLayout.findViewById(R.id.pop_carwasher_image);
					final String pop_washer_name = info.getUsername();
					final  String imageText = info.getImg_url();
					// With no image URL, the layout's own image stays.
					if (imageText !=null) {
						loadImage(imageText, pop_washer_image);
					}
					popView_washer_name.setText(pop_washer_name);
					// Tapping the bubble sends what 5 with the washer's username to
					// LookWasherActivity.handler.
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							Message msg = new Message();
							msg.what = 5;
							msg.obj = pop_washer_name;
							LookWasherActivity.handler.sendMessage(msg);
						}
					};
	
					mInfoWindow = new InfoWindow(pop_qipaoLayout, llInfo,
							listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					popView.setVisibility(View.VISIBLE);
				// Returning true marks the click as handled here.
				return true;
			}
		});
	}
	/**
	 * Fits the view to the user and one washer, then animates the centre to the user. The washer's
	 * strings go through the same micro-degree conversion as in message 1. The level is
	 * BaiduZoomLevelUtil's level for the distance plus 3, so a level of 10 becomes 13.
	 */
	private void computeZoomLevel(Washer nearestWasherLocation){
		if(locationData!=null){
			com.baidu.mapapi.model.LatLng point_me = new com.baidu.mapapi.model.LatLng(locationData.latitude,locationData.longitude);
			//用户当前位置的point_now
			String[] ltss = nearestWasherLocation.getLatitude().split("\\.");
			String[] lnss = nearestWasherLocation.getLongitude().split("\\.");
			String lats = "";
			String lons = "";
			if (ltss.length>=2) {
				lats = ltss[0] + (ltss[1] + "000000").substring(0, 6);
			}else {
				lats = nearestWasherLocation.getLatitude() + "000000";
			}
			if (lnss.length>=2) {
				lons = lnss[0] + (lnss[1] + "000000").substring(0, 6);
			}else {
				lons = nearestWasherLocation.getLongitude() + "000000";
			}
			Log.d("10.16", lats+"+++++lats+++++++"+lons);
			Log.d("10.16", nearestWasherLocation.getLatitude()+"+++++washer.get...+++++++"+nearestWasherLocation.getLongitude());
			Log.d("10.16", Float.valueOf(nearestWasherLocation.getLatitude())+"+++++Float.valueOf...+++++++"+Float.valueOf(nearestWasherLocation.getLatitude()));
			int flat = Integer.parseInt(lats);
			int flon = Integer.parseInt(lons);
			com.baidu.mapapi.model.LatLng washer_point = new com.baidu.mapapi.model.LatLng(flat/1e6, flon/1e6);
			Log.d("10.16", flat/1e6+"++++flat / 1e6++++++++"+flon/1e6);
			Log.d("10.16", "washer_point++++++++++++"+washer_point);
			int level = BaiduZoomLevelUtil.getLevelByDistance(BaiduZoomLevelUtil.getDistanceByGeoPoint(point_me, washer_point))+3;
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(level);
			// The zoom is set at once, and only the move to the user's position is animated after
			// it.
			mBaiduMap.setMapStatus(msu);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new com.baidu.mapapi.model.LatLng(locationData.latitude, locationData.longitude));
			//com.baidu.mapapi.model.LatLng target - 要移动到地图中心点位置的经纬度坐标
			mBaiduMap.animateMapStatus(u);//以动画方式更新地图状态
		}
	}
	/**
	 * Called after each finished map move; the float zoom is cut to an int, so 15.7 is stored as
	 * 15 and reused by the next map's initView.
	 */
	private void recordZoomLevel(){
		MapStatus ms = mBaiduMap.getMapStatus();
        if(CarWasherMapActivity.zoomLevel!=ms.zoom){
        	int curzoom = (int) ms.zoom;
        	CarWasherMapActivity.zoomLevel = curzoom;
        }
	}
	private AsyncImageLoader asyncImageLoader;
	/**
	 * A non-null return is shown at once; otherwise the image appears only when imageLoaded is
	 * called back.
	 */
	private void loadImage(final String url, final ImageView imageView) {
			Drawable cacheImage = asyncImageLoader.loadDrawable(url,
					new AsyncImageLoader.ImageCallback() {
						// 图片异步加载完成后回调
						public void imageLoaded(Drawable imageDrawable) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
		}
	}
}
