/*
 * Holds one shared list of open bridge screens. Entries that are finishing are pruned on add,
 * screens can be finished by class, and the whole list is handed to AppManager, which finishes and
 * clears it on exit.
 */
package com.vallelor.carwasher.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 代驾（bridge）界面的Activity列表
 * 
 * bridge.activity.BaseActivity adds every screen built on it. AppManager.AppExit finishes the
 * screens of this list as well as its own, so an exit leaves none of them open. Used on the main
 * thread only.
 */
public class ExitClass {

	private static ExitClass instance = null;

	private ArrayList<Activity> activities = new ArrayList<Activity>();

	private ExitClass() {
	}

	public static synchronized ExitClass getInstance() {
		if (instance == null) {
			instance = new ExitClass();
		}
		return instance;
	}

	/**
	 * 返回当前的Activity列表（不是副本）
	 */
	public ArrayList<Activity> getActivities() {
		// Callers change this list directly: AppManager clears it after finishing its screens.
		return activities;
	}

	/**
	 * 添加Activity；已结束的Activity同时从列表中去掉
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// Screens that are finishing have just been dropped, and this check then keeps one entry
		// per instance.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 结束并移除指定类的所有Activity
	 */
	public void removeActivity(Class<?> cls) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
				it.remove();
			}
		}
	}
}
