/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** One change of the map status, made by MapStatusUpdateFactory and applied by BaiduMap. */
public final class MapStatusUpdate {
	private final LatLng target; // new centre, or null to keep it
	private final Float zoomTo; // new zoom level, or null
	private final float zoomBy; // zoom change, when zoomTo is null

	MapStatusUpdate(LatLng target, Float zoomTo, float zoomBy) {
		this.target = target;
		this.zoomTo = zoomTo;
		this.zoomBy = zoomBy;
	}

	/** The status after this update, the zoom kept within [minZoom, maxZoom]. */
	MapStatus applyTo(MapStatus current, float minZoom, float maxZoom) {
		float zoom = zoomTo != null ? zoomTo : current.zoom + zoomBy;
		zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
		return new MapStatus(target != null ? target : current.target, zoom);
	}
}
