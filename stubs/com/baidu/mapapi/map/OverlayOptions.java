/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay is given; each kind makes its own Overlay. */
public abstract class OverlayOptions {
	/** The overlay these options describe; IllegalStateException if a required option is missing. */
	abstract Overlay newOverlay();
}
