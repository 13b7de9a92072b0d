/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Projection). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts between points on the map and pixels of its MapView, for the map's current status: Web
 * Mercator with a world 256 * 2^zoom pixels wide, the status target at the centre of the view.
 */
public final class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		MapStatus status = map.getMapStatus();
		double world = worldSize(status.zoom);
		double dx = worldX(latLng.longitude, world) - worldX(status.target.longitude, world);
		double dy = worldY(latLng.latitude, world) - worldY(status.target.latitude, world);
		return new Point((int) Math.round(map.viewWidth() / 2.0 + dx), (int) Math.round(map.viewHeight() / 2.0 + dy));
	}

	public LatLng fromScreenLocation(Point point) {
		MapStatus status = map.getMapStatus();
		double world = worldSize(status.zoom);
		double x = worldX(status.target.longitude, world) + point.x - map.viewWidth() / 2.0;
		double y = worldY(status.target.latitude, world) + point.y - map.viewHeight() / 2.0;
		double longitude = x / world * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new LatLng(latitude, longitude);
	}

	private static double worldSize(float zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double worldX(double longitude, double world) {
		return (longitude + 180.0) / 360.0 * world;
	}

	private static double worldY(double latitude, double world) {
		double phi = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * world;
	}
}
