/*
 * Stand-in for the Baidu map SDK's search part (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult). The SDK's jar is not in the
 * repo and no registry here serves it; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/** Answer of a reverse lookup: the address at a point. */
public class ReverseGeoCodeResult extends SearchResult {
	private final String address;
	private final LatLng location;

	ReverseGeoCodeResult(ERRORNO error, String address, LatLng location) {
		super(error);
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
