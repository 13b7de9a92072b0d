/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocation). The SDK's jar and native libraries are not
 * in the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.location;

/** One fix: where the device is (bd09ll degrees), how exact, and, when asked for, its city and address. */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String city;
	private final String addrStr;

	/**
	 * Package-private here, so only LocationClient makes fixes; the SDK's BDLocation also has a
	 * public constructor and setters.
	 */
	BDLocation(double latitude, double longitude, float radius, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** The city, or null unless the client's option asks for the address. */
	public String getCity() {
		return city;
	}

	/** The address, or null unless the client's option asks for it. */
	public String getAddrStr() {
		return addrStr;
	}
}
