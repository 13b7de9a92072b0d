/*
 * Serializable data holder for one washer record of the wire format, with one private field and
 * one plain getter/setter pair per value and no logic of its own; every field stays 0 or null
 * until a setter fills it.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;

/**
 * 洗车工 near the customer (opreate_type 17, port 7100). latitude/longitude have six decimals;
 * online 1 = available.
 */
public class Washer implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The request code is held per object rather than as a constant, so it stays 0 until
	 * setOpreate_type is called.
	 */
	private int opreate_type;
	/**
	 * Coordinates are kept as text, so any conversion to numbers happens wherever they are read.
	 */
	private String latitude;
	private String longitude;
	private int radius;
	private String username;
	private String img_url;
	/**
	 * Held as an int flag rather than a boolean, so values other than 0 and 1 pass through
	 * unchanged.
	 */
	private int online;

	public int getOpreate_type() {
		return opreate_type;
	}

	public void setOpreate_type(int opreate_type) {
		this.opreate_type = opreate_type;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}
}
