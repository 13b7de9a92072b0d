/*
 * Shows car wash shops as markers on a Baidu map together with the user's position, driven by
 * messages sent to a handler that onCreate publishes in CarWasherClientApplication.mapHandler.
 * Message 2 carries a MyLocationData fix, and message 1 rebuilds every marker from
 * Cache.shopBeans. Tapping a marker places a popup with the shop's name, address, picture and
 * stars beside it, tapping the popup opens CarwashShopDetailActivity with that shop, and tapping
 * the map removes the popup. Zoom changes are kept in the static zoomLevel, and crossing between
 * level 15 and the levels above it posts message 4 to LookmainHandler. onDestroy withdraws the
 * handler before tearing down the map.
 */
package com.vallelor.carwasher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.Cache;

import java.util.List;

public class CarwashShopMapActivity extends Activity {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private CarWasherClientApplication app = null;
	private MyHandler myHandler = null;
	private AsyncImageLoader asyncImageLoader = null;
	private BitmapDescriptor mIconMaker;
	/**
	 * Static, so the last recorded zoom outlives this activity and becomes the starting zoom of
	 * the next one; recordZoomLevel only stores values of 14 or more.
	 */
	public static int zoomLevel = 14;
	Marker marker = null;
	InfoWindow mInfoWindow = null;
	/**
	 * Only the first non-null location fix recenters the map; later fixes just move the location
	 * marker.
	 */
	private Boolean isFirstLoc = true;
	/**
	 * Set once any popup has been added; v then holds the most recent popup so map and marker taps
	 * can take it off the map.
	 */
	boolean add = false;
	private View v;
	/**
	 * Hold the micro-degree coordinates of the shop last placed by message 1.
	 */
	private int lat;
	private int lon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwash_shop_map);

		app = (CarWasherClientApplication) getApplication();
		myHandler = new MyHandler();
		// Publishing the handler lets other code post location and shop-list messages here, and
		// those messages act on mBaiduMap and mMapView.
		CarWasherClientApplication.mapHandler = myHandler;
		asyncImageLoader = new AsyncImageLoader();

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 设置初始缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
		// Starts at the stored zoomLevel, which is 14 unless an earlier map screen recorded
		// another value.
		mBaiduMap.setMapStatus(msu);

		initView();

	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Other screens stop posting here, and what they posted is dropped, before the map goes.
		if (CarWasherClientApplication.mapHandler == myHandler) {
			CarWasherClientApplication.mapHandler = null;
		}
		myHandler.removeCallbacksAndMessages(null);
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initView() {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {

				// Runs at the end of each status change, so the zoom is compared only after it
				// settles.
				recordZoomLevel();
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
				// The popup is taken off and hidden, but add stays true, so the next marker tap
				// calls removeView on this same view before adding a new one.
				if (add) {
					mMapView.removeView(v);
					v.setVisibility(View.GONE);
				}
			}
		});
	}

	/*
	 * 缩放级别（不低于14级）跨过15级时，通知主界面处理。
	 */
	private void recordZoomLevel() {
		// ms.zoom is a float compared against the stored int, so 14.5 against 14 counts as a
		// change; the truncated level is what gets stored.
		MapStatus ms = mBaiduMap.getMapStatus();
		if (zoomLevel != ms.zoom) {
			Log.i("data", ms.zoom + "");
			int curzoom = (int) ms.zoom;

			// Zooms below 14 are ignored entirely, leaving zoomLevel at its last value of 14 or
			// more.
			if (curzoom >= 14) {
				int oldLevel = zoomLevel;
				zoomLevel = curzoom;

				// True exactly when one of the two levels is above 15 and the other is not. For
				// example, 15 to 16 gives (false or true) and (true or false), so message 4 is
				// sent; 16 to 17 gives true and false, so nothing is sent.
				if ((oldLevel > 15 || curzoom > 15) && (oldLevel <= 15 || curzoom <= 15)) {
					// 切换地图后
					if (CarWasherClientApplication.LookmainHandler != null) {
						CarWasherClientApplication.LookmainHandler.sendEmptyMessage(4);
					}
				}

			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@SuppressLint("UseSparseArrays")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			switch (what) {
			// 获取定位点
			case 2:
				// Each location message turns the location layer on, so the first fix is what
				// makes it visible.
				mBaiduMap.setMyLocationEnabled(true);
				MyLocationData locationData = null;
				locationData = (MyLocationData) msg.obj;
				if (locationData != null) {
					mBaiduMap.setMyLocationData(locationData);
					if (mMapView != null) {
						mMapView.refreshDrawableState();
					}
					if (mBaiduMap != null) {
						try {
							// Only the first fix animates the camera, so later fixes don't pull
							// the map away from where the user has panned.
							if (isFirstLoc) {
								isFirstLoc = false;

								MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(
										locationData.latitude,
										locationData.longitude));
								mBaiduMap.animateMapStatus(u);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				break;

			case 1:
				// clear removes every overlay, old markers included, before the list is redrawn; a
				// null or empty list leaves the map empty and keeps any click listener set by an
				// earlier round.
				mBaiduMap.clear();
				List<CarWashShopBean> lists = Cache.shopBeans;
				if (lists != null && lists.size() != 0) {

					for (int i = 0; i < lists.size(); i++) {
						// Each shop gets its own marker carrying its bean under "info", which the
						// click listener reads back.
						CarWashShopBean bean = lists.get(i);
						// Coordinates become integer micro-degrees by dropping the point, with the
						// fraction padded or cut to six digits. For example, "31.230416" becomes
						// 31230416 and "31.23" 31230000. Non-numeric text makes parseInt throw.
						String[] ltss = bean.getLatitude().split("\\.");
						String[] lnss = bean.getLongitude().split("\\.");
						String lats = "";
						String lons = "";

						if (ltss.length >= 2) {

							lats = ltss[0] + (ltss[1] + "000000").substring(0, 6);
						} else {
							lats = bean.getLatitude() + "000000";
						}

						if (lnss.length >= 2) {
							lons = lnss[0] + (lnss[1] + "000000").substring(0, 6);
						} else {
							lons = bean.getLongitude() + "000000";
						}
						// Micro-degrees fit an int, since 180 degrees is 180000000.
						lat = Integer.parseInt(lats);
						lon = Integer.parseInt(lons);

						// 构建Marker图标
						mIconMaker = BitmapDescriptorFactory
								.fromResource(R.drawable.shop_flag);

						// 定义Maker坐标点
						LatLng point = new LatLng(
								(double) lat
										/ 1E6,
								(double) lon
										/ 1E6);
						// 构建MarkerOption，用于在地图上添加Marker
						OverlayOptions option = new MarkerOptions().position(
								point).icon(mIconMaker);
						// 在地图上添加Marker，并显示
						marker = (Marker) mBaiduMap.addOverlay(option);
						// 将信息放到marker中
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", bean);
						marker.setExtraInfo(bundle);

					}

					// The listener is set again after every rebuild; it takes the shop from the
					// tapped marker, not from the list.
					mBaiduMap
							.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

								@Override
								public boolean onMarkerClick(final Marker marker) {
									if (add == true) {
										mMapView.removeView(v);
									}

									final CarWashShopBean xbean = (CarWashShopBean) marker
											.getExtraInfo().get("info");
									LatLng ll = marker.getPosition();
									Point p = mBaiduMap.getProjection()
											.toScreenLocation(ll);
									// Shifting the marker's screen point 67 pixels right and 67
									// up, then converting it back to a LatLng, anchors the popup
									// beside the pin; in mapMode that geographic anchor keeps it
									// with the marker while the map pans. For example, a marker
									// drawn at (300, 500) anchors the popup at (367, 433).
									p.y -= 67;
									p.x += 67;
									final LatLng llInfo = mBaiduMap
											.getProjection().fromScreenLocation(
													p);

									// A fresh popup is inflated for each tap, replacing the one
									// removed just above.
									v = LayoutInflater.from(
											getApplicationContext()).inflate(
											R.layout.overlay_pop2, null);
									TextView popView_shop_name = (TextView) v
											.findViewById(R.id.pop_driver_name);
									TextView popView_address = (TextView) v
											.findViewById(R.id.pop_qrcode);
									ImageView pop_shop_image = (ImageView) v
											.findViewById(R.id.pop_driver_image);
									ImageView star_image = (ImageView) v
											.findViewById(R.id.pop_xingji);

									// Records that v is now on the map so the next tap removes it
									// first.
									add = true;
									v.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The detail screen reads the bean back from the same
											// "shop" key.
											Intent intent=new Intent(CarwashShopMapActivity.this, CarwashShopDetailActivity.class);
											Bundle bundle=new Bundle();
											bundle.putSerializable("shop", xbean);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									});

									popView_address.setText(xbean.getAddress());
									popView_shop_name.setText(xbean.getName());
									String imageText = xbean.getImage1();
									// The check is case-sensitive and only ".PNG" is accepted in
									// upper case. Anything else, or no URL, shows the default image.
									if(imageText != null && (imageText.contains(".jpg")||imageText.contains(".bmp")||imageText.contains(".png")||imageText.contains(".PNG")))
									{
										loadImage(imageText, pop_shop_image);
									}
									else
									{
										pop_shop_image.setImageResource(R.drawable.carwashshop_def);
									}
									int star_level=xbean.getStar_level();
									// Same mapping as the detail screen: 0 is grey, 1 to 4
									// partial, and 5 or any other value full.
									switch(star_level)
									{
									case 0:star_image.setImageResource(R.drawable.star5_gary);break;
									case 1:star_image.setImageResource(R.drawable.star5_1);break;
									case 2:star_image.setImageResource(R.drawable.star5_2);break;
									case 3:star_image.setImageResource(R.drawable.star5_3);break;
									case 4:star_image.setImageResource(R.drawable.star5_4);break;
									case 5:star_image.setImageResource(R.drawable.star5);break;
									default:star_image.setImageResource(R.drawable.star5);
									}

									// The popup becomes a child of the map view, anchored at
									// llInfo and sized to its content.
									mMapView.addView(
											v,
											new MapViewLayoutParams.Builder()
													.height(
															LayoutParams.WRAP_CONTENT)
													.width(
															LayoutParams.WRAP_CONTENT)
													.position(llInfo)
													.layoutMode(
															MapViewLayoutParams.ELayoutMode.mapMode)
													.build());

									v.setVisibility(View.VISIBLE);

									// The address scrolls as an endless marquee on one line;
									// marquee text only moves while the view has focus, hence the
									// focus settings.
									popView_address.setSingleLine(true);
									popView_address
											.setEllipsize(TextUtils.TruncateAt.MARQUEE);
									popView_address.setMarqueeRepeatLimit(-1);
									popView_address.setFocusable(true);
									popView_address
											.setFocusableInTouchMode(true);

									// Returning true marks the marker tap as handled.
									return true;
								}
							});

					if (mMapView != null)
						mMapView.refreshDrawableState();
				}

			// After case 1 finishes, control runs on into default, which only breaks.
			default:

				break;
			}
		}
	}
	
	private void loadImage(final String url,final ImageView imageView)
	{
		// Same pattern as the detail screen: a non-null return is set at once and logged as a
		// cache load, otherwise imageLoaded sets the picture later and logs a first load.
		Drawable cacheImage = asyncImageLoader.loadDrawable(
				url, new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
						Log.d("wangdingiii", "第一次加载url");
					}
				});
		// 如果设置缓存图片
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
			Log.d("wangdingiii", "cache加载");
		}
	}

}
