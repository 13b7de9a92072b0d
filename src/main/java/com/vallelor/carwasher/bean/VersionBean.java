/*
 * Carries both sides of an update check in one object: the request fields type and apkType, and
 * the answer fields version and downUrl. All four are strings, stored and returned as given.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;

/**
 * Update check (type "14", apkType "1"): version is the newest versionName, downUrl the URL
 * prefix the APK's file name is appended to.
 */
public class VersionBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	/**
	 * A string like type; "1" selects this client's check.
	 */
	private String apkType;
	private String version;
	private String downUrl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApkType() {
		return apkType;
	}

	public void setApkType(String apkType) {
		this.apkType = apkType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
