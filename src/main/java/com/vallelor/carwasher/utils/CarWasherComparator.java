/*
 * Orders washers by the GeoUtils distance between each washer's coordinates and the order's, with
 * coordinates parsed from strings. The order's position is read only once, in the constructor, so
 * a comparator made before the order is set ranks every washer as farthest.
 */
package com.vallelor.carwasher.utils;

import com.vallelor.carwasher.activity.LookWasherActivity;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.Washer;
import com.vallelor.carwasher.bridge.utils.GeoUtils;

import java.util.Comparator;

/**
 * 对洗车工按距离进行排序
 * 
 * The distance is from the car to be washed: the position of LookWasherActivity.clientCarWashOrder
 * when the comparator is made. A washer without a readable position, or an order without one,
 * counts as farthest, so those keep the server's order at the end.
 */
public class CarWasherComparator implements Comparator<Washer> {

	/**
	 * NaN marks a missing position; both fields stay NaN when there is no order, so every washer
	 * then gets Double.MAX_VALUE.
	 */
	private double lat = Double.NaN;
	private double lng = Double.NaN;

	public CarWasherComparator() {
		CarWashOrder order = LookWasherActivity.clientCarWashOrder;
		if (order != null) {
			lat = toDouble(order.getLat());
			lng = toDouble(order.getLgt());
		}
	}

	/**
	 * Sorts ascending by distance, nearest first; equal distances give 0.
	 */
	@Override
	public int compare(Washer object1, Washer object2) {
		double d1 = distance(object1);
		double d2 = distance(object2);
		//1:大于 0:等于 -1:小于
		return (d1 < d2) ? -1 : (d1 > d2) ? 1 : 0;
	}

	private double distance(Washer washer) {
		double wLat = toDouble(washer.getLatitude());
		double wLng = toDouble(washer.getLongitude());
		if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(wLat) || Double.isNaN(wLng)) {
			return Double.MAX_VALUE;
		}
		// GeoUtils takes longitude before latitude, so each pair is passed in swapped order.
		return GeoUtils.distanceByLngLat(lng, lat, wLng, wLat);
	}

	private static double toDouble(String s) {
		if (s == null) {
			return Double.NaN;
		}
		try {
			// trim lets " 121.47 " parse; empty or non-numeric text becomes NaN.
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
