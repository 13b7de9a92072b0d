/*
 * initView sets the zoom bounds, restores the shared zoom and registers the status, map-click and
 * marker listeners; after that the activity only reacts to its handler and to taps. Finished pans
 * and zooms feed recordZoomLevel, which updates the shared static and may ask LookDriverActivity
 * to search again. The map view's lifecycle calls follow the activity's own. onDestroy turns off
 * the location layer, destroys the view and unpublishes this instance's handler.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.vallelor.carwasher.bridge.utils.HubObject;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.Cache;

import java.util.List;

import org.valleLor.server.common.DriverBean;

/**
 * 师傅地图（LookDriverActivity 的第一个标签）。
 * Shows the drivers in Cache.drivers as markers on a Baidu map. LookDriverActivity posts what 1
 * after it replaces Cache.drivers and what 2 with a MyLocationData on every fix, both through the
 * static mapHandler. A tap on a marker selects that driver (HubObject) and shows its popup; a tap on
 * the popup opens DriverDetails.
 */
public class TabMapActivity extends Activity {
	/**
	 * Static so LookDriverActivity can post to it. Each onCreate replaces it and onDestroy clears
	 * it, so only the live map receives messages.
	 */
	public static MyHandler mapHandler = null;
	/**
	 * Shared by all instances. It starts at 16 and holds the truncated zoom after every finished
	 * pan or zoom. LookDriverActivity searches within 60000 m above level 15, otherwise 150000 m.
	 */
	public static int zoomLevel = 16;

	/**
	 * Set to null in onDestroy; the handler and the lifecycle methods check it before touching the
	 * map.
	 */
	private MapView mapView = null;
	private BaiduMap mBaiduMap = null;
	/**
	 * The latest fix from what 2; recordZoomLevel uses it only to tell whether a fix has arrived
	 * yet.
	 */
	private MyLocationData locationData = null;
	// 可以服务的师傅用 drivermarker1，其他状态的用 drivermarker3
	private BitmapDescriptor freeMarker = null;
	private BitmapDescriptor busyMarker = null;
	/**
	 * The popup currently shown; drawDrivers drops the reference together with the markers it
	 * clears.
	 */
	private InfoWindow mInfoWindow = null;
	private AsyncImageLoader asyncImageLoader = null;
	private boolean isFirstLoc = true;// 是否首次定位
	/**
	 * This instance's own handler, kept so that onDestroy clears the static only if no newer
	 * instance has replaced it.
	 */
	private MyHandler myHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_map);
		asyncImageLoader = new AsyncImageLoader();
		freeMarker = BitmapDescriptorFactory.fromResource(R.drawable.drivermarker1);
		busyMarker = BitmapDescriptorFactory.fromResource(R.drawable.drivermarker3);
		initView();
		myHandler = new MyHandler();
		mapHandler = myHandler;
		// Drivers fetched before this tab existed were announced to nobody, so they are drawn now.
		if (Cache.drivers != null) {
			mapHandler.sendEmptyMessage(1);
		}
	}

	private void initView() {
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setClickable(true);
		mBaiduMap = mapView.getMap();
		// Zoom is held between 3 and 19; zoomLevel is applied next, so a new map opens at the zoom
		// the last map ended at.
		mBaiduMap.setMaxAndMinZoomLevel(3.0f, 19.0f);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				recordZoomLevel(); // 记录缩放级别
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
				// A tap on empty map closes the open driver popup.
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				Bundle extra = marker.getExtraInfo();
				// Markers without extras carry no driver; returning false reports the tap as not
				// handled.
				if (extra == null) {
					return false;
				}
				// drawDrivers stored the Bean under "info" when it created this marker.
				DriverBean driver = (DriverBean) extra.getSerializable("info");
				// 选中的师傅交给 HubObject，DriverDetails 从那里读取
				HubObject.getInstance().setDriverBean(driver);
				showDriverPop(driver, marker.getPosition());
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		// After onDestroy mapView is null, so the map view calls are skipped.
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The handler is compared with this instance's own, so an older map destroyed after a
		// newer one was created does not cut the newer one off.
		if (mapHandler == myHandler) {
			mapHandler = null;
		}
		if (mapView != null) {
			// The location layer is switched off before the view is destroyed.
			mBaiduMap.setMyLocationEnabled(false);
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After onDestroy a message that was already queued is dropped here.
			if (mapView == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				drawDrivers();
				break;
			case 2:
				// 开启定位图层
				mBaiduMap.setMyLocationEnabled(true);
				// obj may be null; the location layer is then switched on, but neither the dot nor
				// the map moves.
				locationData = (MyLocationData) msg.obj;
				if (locationData != null) {
					mBaiduMap.setMyLocationData(locationData);
					// Only the first fix recentres the map; later fixes only move the location dot.
					if (isFirstLoc) {
						isFirstLoc = false;
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(
								locationData.latitude, locationData.longitude));
						mBaiduMap.animateMapStatus(u);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Replaces the markers with the drivers in Cache.drivers. The Bean travels with its marker under
	 * "info". A driver without usable coordinates is left off the map.
	 */
	private void drawDrivers() {
		mBaiduMap.clear();
		mInfoWindow = null;
		// The static list is read at drawing time; what 1 carries no data.
		List<DriverBean> drivers = Cache.drivers;
		if (drivers == null) {
			return;
		}
		for (DriverBean driver : drivers) {
			LatLng point = toLatLng(driver);
			if (point == null) {
				continue;
			}
			// Only status "1" gets the free icon; any other value, including null, gets the busy
			// one.
			BitmapDescriptor icon = "1".equals(driver.getStatus()) ? freeMarker : busyMarker;
			OverlayOptions options = new MarkerOptions().position(point).icon(icon);
			Marker marker = (Marker) mBaiduMap.addOverlay(options);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", driver);
			marker.setExtraInfo(bundle);
		}
		mapView.refreshDrawableState();
	}

	private LatLng toLatLng(DriverBean driver) {
		// Missing, empty or non-numeric text such as "abc" leaves the driver off the map instead
		// of throwing.
		if (TextUtils.isEmpty(driver.getLatitude()) || TextUtils.isEmpty(driver.getLongitude())) {
			return null;
		}
		try {
			return new LatLng(Double.parseDouble(driver.getLatitude()),
					Double.parseDouble(driver.getLongitude()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Shows the driver's name, code and photo above the marker. A tap on the popup opens
	 * DriverDetails for the driver selected through HubObject.
	 */
	private void showDriverPop(final DriverBean driver, LatLng position) {
		View popView = getLayoutInflater().inflate(R.layout.overlay_pop, null);
		TextView nameView = (TextView) popView.findViewById(R.id.pop_driver_name);
		TextView codeView = (TextView) popView.findViewById(R.id.pop_qrcode);
		ImageView imageView = (ImageView) popView.findViewById(R.id.pop_driver_image);
		nameView.setText(driver.getRealname());
		codeView.setText(driver.getDrivercode());
		// Without an image URL, the layout's own image stays in place.
		if (driver.getImageText() != null) {
			loadImage(driver.getImageText(), imageView);
		}
		// Lifts the popup above the marker icon.
		Point p = mBaiduMap.getProjection().toScreenLocation(position);
		// The popup is lifted 40 screen pixels at any zoom level, and that point is converted back
		// to map coordinates.
		p.y -= 40;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				// The driver is set again at tap time, so DriverDetails shows this popup's driver
				// even if HubObject's selection has changed since the popup opened.
				HubObject.getInstance().setDriverBean(driver);
				mBaiduMap.hideInfoWindow();
				Intent intent = new Intent(TabMapActivity.this, DriverDetails.class);
				startActivity(intent);
			}
		};
		mInfoWindow = new InfoWindow(popView, llInfo, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * Keeps the truncated zoom in zoomLevel. Crossing level 15 changes LookDriverActivity's search
	 * radius, so once there is a fix to search around the drivers are searched again (what 4).
	 */
	private void recordZoomLevel() {
		MapStatus ms = mBaiduMap.getMapStatus();
		// The cast truncates, so 15.9 counts as 15 and 16.0 counts as 16.
		int curzoom = (int) ms.zoom;
		if (curzoom != zoomLevel) {
			int oldZoom = zoomLevel;
			zoomLevel = curzoom;
			// For example, zooming from 16 to 15 gives true != false and triggers a new search,
			// while 17 to 16 sends nothing; without a fix there is nothing to search around.
			if ((oldZoom > 15) != (curzoom > 15) && locationData != null) {
				// When LookDriverActivity is not live, only zoomLevel changes.
				if (LookDriverActivity.lookDriverHandler != null) {
					LookDriverActivity.lookDriverHandler.sendEmptyMessage(4);
				}
			}
		}
	}

	private void loadImage(final String url, final ImageView imageView) {
		// A cached drawable comes back at once; otherwise the callback sets it when loading ends.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
