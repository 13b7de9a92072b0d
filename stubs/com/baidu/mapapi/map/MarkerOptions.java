/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MarkerOptions). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (position == null) {
			throw new IllegalStateException("when you add a marker, you must set its position");
		}
		if (icon == null) {
			throw new IllegalStateException("when you add a marker, you must set its icon");
		}
		return new Marker(position, icon);
	}
}
