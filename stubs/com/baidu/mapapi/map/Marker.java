/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker on the map, made by BaiduMap.addOverlay from MarkerOptions. */
public final class Marker extends Overlay {
	/**
	 * Fixed once made; the SDK's Marker can also be moved, given a new icon or removed.
	 */
	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
