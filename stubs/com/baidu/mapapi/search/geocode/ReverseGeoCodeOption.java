/*
 * Stand-in for the Baidu map SDK's search part (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption). The SDK's jar is not in the
 * repo and no registry here serves it; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** What a reverse lookup asks: the point whose address is wanted. */
public class ReverseGeoCodeOption {
	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
