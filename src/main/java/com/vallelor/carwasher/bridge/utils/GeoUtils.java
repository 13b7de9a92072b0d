/*
 * One static method turns two longitude/latitude pairs into metres on a sphere with the equatorial
 * radius.
 */
package com.vallelor.carwasher.bridge.utils;

/**
 * 经纬度计算工具类
 */
public class GeoUtils {

	/** 地球半径（米） */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 两点间的距离（米），每个点先经度后纬度，单位为度
	 * 
	 * Great-circle (haversine) distance; the result is not rounded.
	 */
	public static double distanceByLngLat(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// For example, one degree of longitude along the equator gives b = 0.017453 rad and s of
		// about 0.017453, which is about 111319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
