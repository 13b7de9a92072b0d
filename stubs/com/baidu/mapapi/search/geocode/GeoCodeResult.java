/*
 * Stand-in for the Baidu map SDK's search part (com.baidu.mapapi.search.geocode.GeoCodeResult). The SDK's jar is not in the
 * repo and no registry here serves it; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answer of a forward lookup (address to point). The app makes none, so this stand-in's GeoCoder never
 * answers one; the type is here because OnGetGeoCoderResultListener names it.
 */
public class GeoCodeResult extends SearchResult {
	private GeoCodeResult() {
		super(ERRORNO.RESULT_NOT_FOUND);
	}
}
