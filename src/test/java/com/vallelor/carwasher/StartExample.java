/*
 * Resolves the manifest's launcher activity for this package, builds it with the server running,
 * and prints the application class, the launcher's name and the texts of both the launcher and the
 * login screen.
 */
package com.vallelor.carwasher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the replacement server on loopback, then the manifest's launcher activity as Android starts it
 * (the Application first), printing what the screen shows. Run with {@code mvn -q test -Dtest=StartExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		AppTestSupport.server();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The first matching activity is taken; a manifest without one fails here on the empty
		// list.
		String launcher = launchers.get(0).activityInfo.name;
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("Launcher: " + launcher);
		// setup takes the activity through create, start, resume and visible, so the printed texts
		// are what a shown screen holds.
		Activity activity = Robolectric.buildActivity(activityClass(launcher), main).setup().get();
		System.out.println("Screen: " + AppTestSupport.texts(activity.getWindow().getDecorView()));
		// The launcher is a TabActivity whose current tab 0 holds the Intent of the login screen; it is started
		// here as that Intent starts it.
		Activity login = Robolectric.buildActivity(com.vallelor.carwasher.common.activity.LoginActivity.class).setup().get();
		System.out.println("Login tab: " + AppTestSupport.texts(login.getWindow().getDecorView()));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
