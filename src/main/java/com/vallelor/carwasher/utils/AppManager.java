/*
 * Keeps a process-wide stack of open screens so they can be finished by class or all at once.
 * addActivity first prunes entries that are finishing, then adds the new one. finishActivity and
 * its two aliases finish and drop every screen of a class. AppExit finishes this stack and
 * ExitClass's list, then ends the process.
 */
package com.vallelor.carwasher.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 * 
 * Screens add themselves in onCreate. Nothing removes a screen when it is destroyed, so
 * addActivity drops the ones that are finishing. Used on the main thread only.
 */
public class AppManager {

	/**
	 * The stack is static and lives as long as the process; entries stay strong references until
	 * they are pruned or removed.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static AppManager instance = null;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// The contains check keeps one entry per Activity instance even when the same instance is
		// added twice.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 结束指定类名的Activity，并从堆栈中移除
	 */
	public void removeActivity(Class<?> cls) {
		finishActivity(cls);
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
				// Entries are removed through the iterator, the only way to drop them in this loop
				// without a ConcurrentModificationException; every screen of the class goes, not
				// just the first.
				it.remove();
			}
		}
	}

	/**
	 * 结束指定类名的所有Activity（同一个界面可能打开了多次）
	 */
	public void finishSomeActivity(Class<?> cls) {
		finishActivity(cls);
	}

	/**
	 * 结束所有Activity
	 */
	private void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		// 代驾界面在ExitClass中，也要一起结束
		ArrayList<Activity> bridgeActivities = ExitClass.getInstance().getActivities();
		for (Activity activity : bridgeActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		bridgeActivities.clear();
	}

	/**
	 * 退出应用程序：结束所有界面，然后结束进程（连接、心跳线程随进程结束）
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
		// This runs last, after every screen has been asked to finish, because the whole process
		// ends here.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
