/*
 * Stand-in for the Baidu map SDK's search part (com.baidu.mapapi.search.geocode.GeoCoder). The SDK's jar is not
 * in the repo and no registry here serves it, and this machine has no address database: the reverse lookup
 * answers an address made from the coordinates it is given, e.g. "北纬31.230416° 东经121.473701°".
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks up the address at the option's point; the listener hears the answer on the main looper, as
	 * from the SDK. false (nothing sent) without a point or a listener, or after destroy.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || listener == null || option == null || option.location == null) {
			return false;
		}
		final LatLng point = option.location;
		final ReverseGeoCodeResult result;
		if (Math.abs(point.latitude) > 90 || Math.abs(point.longitude) > 180) {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, point);
		} else {
			// The address comes from the coordinates alone, with no network lookup, unlike the
			// SDK, which asks its online service and answers a street address for the point.
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, addressOf(point), point);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		destroyed = true;
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static String addressOf(LatLng point) {
		return String.format(Locale.US, "%s%.6f° %s%.6f°", point.latitude < 0 ? "南纬" : "北纬", Math.abs(point.latitude),
				point.longitude < 0 ? "西经" : "东经", Math.abs(point.longitude));
	}
}
