/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

/**
 * A point of interest drawn by the map's base layer. This stand-in draws no base layer, so the map
 * never reports a POI tap; the type is here because the app's OnMapClickListener names it.
 */
public final class MapPoi {
	/**
	 * No getters here; the SDK's MapPoi gives the point's name and position.
	 */
	private MapPoi() {
	}
}
