/*
 * Picks the Baidu map zoom level whose scale in SCALES covers a given distance, and measures the
 * distance between two map points through GeoUtils.
 */
package com.vallelor.carwasher.utils;

import com.baidu.mapapi.model.LatLng;
import com.vallelor.carwasher.bridge.utils.GeoUtils;

/**
 * 百度地图缩放级别工具类
 */
public class BaiduZoomLevelUtil {

	/**
	 * 百度地图各级别比例尺代表的距离（米），下标0对应级别19，最后一个对应级别3
	 */
	private static final int[] SCALES = { 20, 50, 100, 200, 500, 1000, 2000,
			5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
			2000000 };

	private static final int MAX_LEVEL = 19;

	private static final int MIN_LEVEL = 3;

	/**
	 * 两点间的距离（米）
	 */
	public static double getDistanceByGeoPoint(LatLng start, LatLng end) {
		return GeoUtils.distanceByLngLat(start.longitude, start.latitude,
				end.longitude, end.latitude);
	}

	/**
	 * 比例尺不小于该距离的最大级别；超出最大比例尺时返回最小级别3
	 */
	public static int getLevelByDistance(double distance) {
		for (int i = 0; i < SCALES.length; i++) {
			// For example, 1500 m first fits SCALES[6] = 2000, giving level 19 - 6 = 13; any
			// distance up to 20 m gives 19.
			if (SCALES[i] >= distance) {
				return MAX_LEVEL - i;
			}
		}
		return MIN_LEVEL;
	}
}
