/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). The SDK's jar and native libraries
 * are not in the repo and no registry here serves them, and a run here has no GPS or cell network: the client
 * reports the position set with LocationClient.setPosition (a run or a test sets it). Until one is set there
 * is no fix and the listeners hear nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Once started, reports a fix to its listeners on the main looper (as the SDK calls back on the main
 * thread), then again every scanSpan ms if the option's scanSpan is at least 1000; requestLocation asks
 * for one more fix at once.
 */
public class LocationClient {
	/** Where the device is, or null: no fix. */
	private static volatile BDLocation position;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			if (started && option != null && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			report();
		}
	};

	/**
	 * Sets where the device is (bd09ll degrees), with its city and address, for every client; they report
	 * it from their next fix on. Called by a run or a test.
	 */
	public static void setPosition(double latitude, double longitude, String city, String addrStr) {
		// Every fix here has accuracy radius 0, where the SDK reports an estimated radius in
		// metres.
		position = new BDLocation(latitude, longitude, 0f, city, addrStr);
	}

	/** No fix from now on (for tests). */
	public static void clearPosition() {
		position = null;
	}

	public LocationClient(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("LocationClient needs a context");
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0: a fix is on its way; 1: the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(once);
		return 0;
	}

	private void report() {
		BDLocation at = position;
		if (!started || at == null) {
			return;
		}
		// Only addrType is read: the option's coorType and openGps change nothing, and the fix
		// keeps the system it was set in, where the SDK converts to the asked system.
		if (option == null || !"all".equals(option.addrType)) {
			at = new BDLocation(at.getLatitude(), at.getLongitude(), at.getRadius(), null, null);
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(at);
		}
	}
}
