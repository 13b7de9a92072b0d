/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

/** Something drawn on the map, kept by the BaiduMap that added it until clear(). */
public abstract class Overlay {
	private Bundle extraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
