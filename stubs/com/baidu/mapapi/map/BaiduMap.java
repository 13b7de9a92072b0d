/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses. It draws no
 * tiles but keeps what the real map keeps: status, overlays, info window, location data and listeners.
 * The taps that the real map turns into listener calls come here through performMarkerClick,
 * performMapClick and performInfoWindowClick (for tests).
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map of one MapView (MapView.getMap()). */
public class BaiduMap {
	/** A new map shows Beijing's centre at level 12, as the SDK's does. */
	private static final MapStatus DEFAULT_STATUS = new MapStatus(new LatLng(39.914935, 116.403119), 12f);

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MapStatus status = DEFAULT_STATUS;
	private float minZoom = 3f;
	private float maxZoom = 19f;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private boolean destroyed;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Applies the update at once; the status listener hears start, change and finish. */
	public void setMapStatus(MapStatusUpdate update) {
		if (destroyed) {
			return;
		}
		MapStatus from = status;
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(from);
		}
		applyStatus(update.applyTo(from, minZoom, maxZoom));
	}

	/** Starts now; the animation ends (status applied, change and finish heard) on the main looper's next turn. */
	public void animateMapStatus(final MapStatusUpdate update) {
		if (destroyed) {
			return;
		}
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					applyStatus(update.applyTo(status, minZoom, maxZoom));
				}
			}
		});
	}

	private void applyStatus(MapStatus to) {
		status = to;
		mapView.requestLayout();
		mapView.invalidate();
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(to);
			statusChangeListener.onMapStatusChangeFinish(to);
		}
	}

	/** The zoom range, either order accepted; the current zoom is brought into it. */
	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = Math.max(max, min);
		minZoom = Math.min(max, min);
		float zoom = Math.max(minZoom, Math.min(maxZoom, status.zoom));
		if (zoom != status.zoom) {
			status = new MapStatus(status.target, zoom);
		}
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/** Adds the overlay the options describe and returns it (a Marker for MarkerOptions). */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		if (!destroyed) {
			overlays.add(overlay);
			mapView.invalidate();
		}
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
		mapView.invalidate();
	}

	/** Shows the popup, replacing the one shown before. */
	public void showInfoWindow(InfoWindow window) {
		// Only kept, for getShownInfoWindow: nothing draws the window's view here, unlike the SDK,
		// which shows it over its point.
		infoWindow = window;
		mapView.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		mapView.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Only stored: MapView here draws no location layer, where the SDK shows the user's
		// position once this is enabled and location data is set.
		myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		mapView.invalidate();
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	/** The markers on the map, in the order they were added (for tests; read-only). */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return Collections.unmodifiableList(markers);
	}

	/** The popup shown, or null (for tests). */
	public InfoWindow getShownInfoWindow() {
		return infoWindow;
	}

	/** A tap on a marker of this map (for tests): what the marker click listener answers, false without one. */
	public boolean performMarkerClick(Marker marker) {
		if (!overlays.contains(marker)) {
			throw new IllegalArgumentException("the marker is not on this map");
		}
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** A tap on the map where there is no marker (for tests). */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** A tap on the popup shown (for tests); false if none is shown. */
	public boolean performInfoWindowClick() {
		if (infoWindow == null) {
			return false;
		}
		if (infoWindow.listener != null) {
			infoWindow.listener.onInfoWindowClick();
		}
		return true;
	}

	List<Overlay> overlays() {
		return overlays;
	}

	int viewWidth() {
		return mapView.getWidth();
	}

	int viewHeight() {
		return mapView.getHeight();
	}

	/** MapView.onDestroy: the map drops everything and ignores later status changes. */
	void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		overlays.clear();
		infoWindow = null;
		mapClickListener = null;
		markerClickListener = null;
		statusChangeListener = null;
	}
}
