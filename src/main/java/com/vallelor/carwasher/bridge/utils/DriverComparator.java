/*
 * Orders DriverBean objects by ascending getDistance(), nearest first. Equal distances compare as
 * 0, so a stable sort keeps their order.
 */
package com.vallelor.carwasher.bridge.utils;

import java.util.Comparator;

import org.valleLor.server.common.DriverBean;

/**
 * 对车主进行排序
 *
 */
public class DriverComparator implements Comparator<DriverBean> {

	@Override
	public int compare(DriverBean object1, DriverBean object2) {
		//1:大于 0:等于 -1:小于
		return (object1.getDistance()<object2.getDistance())?-1:(object1.getDistance()>object2.getDistance())?1:0;
	}

}
