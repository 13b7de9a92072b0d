/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.InfoWindow). The SDK's jar and native libraries are not in
 * the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A popup shown over the map at a point (BaiduMap.showInfoWindow); a tap on it calls its listener. */
public class InfoWindow {
	final View view;
	final LatLng position;
	final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		this.listener = listener;
	}

	/** The view shown (for tests: what the popup says). */
	public View getView() {
		return view;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
