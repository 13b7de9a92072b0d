/*
 * Holds the logged-in user's values in one static map; every read and write locks that map, so a
 * value written on one thread is visible on the others.
 */
package com.vallelor.carwasher.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前登录用户的信息（键 → 值）
 * 
 * Keys: "6" the customer id, "7" the account name. BridgeClient.sendLoginInfo writes both after a
 * successful login; until then getUser returns null. The heart-beat threads read the values off
 * the main thread, so access is synchronized.
 */
public class UserControl {

	private static final Map<String, String> users = new HashMap<String, String>();

	/**
	 * 保存登录用户的信息，同一个键的旧值被替换
	 */
	public static void addUser(String key, String value) {
		synchronized (users) {
			users.put(key, value);
		}
	}

	/**
	 * 取登录用户的信息，没有登录时返回null
	 */
	public static String getUser(String key) {
		synchronized (users) {
			return users.get(key);
		}
	}
}
