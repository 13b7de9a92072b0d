package com.vallelor.carwasher.utils;

import com.vallelor.carwasher.bean.CarWashShopBean;
import com.vallelor.carwasher.bean.Washer;

import java.util.List;

import org.valleLor.server.common.DriverBean;

/**
 * 查询结果的缓存，由地图页和列表页共用
 * 
 * A tab host stores the server's list here on the main thread and posts its tabs; it clears and
 * nulls its list in onDestroy.
 */
public class Cache {

	/** 附近的洗车工（LookWasherActivity） */
	public static List<Washer> carWashers = null;

	/** 附近的代驾师傅（LookDriverActivity） */
	public static List<DriverBean> drivers = null;

	/** 附近的洗车店（CarwashShopActivity） */
	public static List<CarWashShopBean> shopBeans = null;
}
