/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener). The SDK's jar and native libraries are not
 * in the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.location;

/** Hears a LocationClient's fixes, on the main thread. */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
