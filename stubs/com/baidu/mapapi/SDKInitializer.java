/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer). The SDK's jar and native libraries are
 * not in the repo and no registry here serves them; this plain-Java stand-in has only what the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Called once from Application.onCreate. Keeps the application context, from which
 * BitmapDescriptorFactory reads the app's resources.
 */
public class SDKInitializer {
	private static Context context;

	public static void initialize(Context ctx) {
		// Only keeps the context; the SDK's initialize also loads its native libraries and checks
		// the app's key.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** The context given to initialize; IllegalStateException before that, as the SDK refuses to work. */
	public static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
		}
		return context;
	}
}
