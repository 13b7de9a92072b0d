/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption). The SDK's jar and native libraries are not
 * in the repo and no registry here serves them; this plain-Java stand-in has only what the app uses.
 */
package com.baidu.location;

/** How a LocationClient locates: how often, and whether fixes carry the address. */
public class LocationClientOption {
	boolean openGps;
	String coorType = "gcj02";
	/** Milliseconds between fixes; below 1000 the client reports once per start or request. */
	int scanSpan;
	String addrType = "noaddr";

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "gcj02", "bd09" or "bd09ll"; the app asks for bd09ll, the system of the positions set on LocationClient. */
	public void setCoorType(String coorType) {
		// Only stored: this stub's LocationClient converts nothing, unlike the SDK.
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		addrType = isNeedAddress ? "all" : "noaddr";
	}

	/** "all" when fixes carry city and address, else "noaddr". */
	public String getAddrType() {
		return addrType;
	}
}
