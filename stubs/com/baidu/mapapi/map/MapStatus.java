/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatus). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** What the map shows: its centre and zoom level. Immutable; BaiduMap replaces it on every change. */
public final class MapStatus {
	/**
	 * Only centre and zoom here; the SDK's status also holds rotation and overlook.
	 */
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "target: " + target + ", zoom: " + zoom;
	}
}
