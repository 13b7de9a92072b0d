/*
 * Stand-in for the Baidu map SDK's search part (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener). The SDK's jar is not in the
 * repo and no registry here serves it; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.search.geocode;

/** Hears a GeoCoder's answers, on the main thread. */
public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
