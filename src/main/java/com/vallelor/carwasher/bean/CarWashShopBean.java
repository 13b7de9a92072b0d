/*
 * Describes one car wash shop as a plain serializable bean whose accessors only store and return
 * fields. Being serializable lets CarwashShopListActivity pass a whole shop to the detail screen
 * as an Intent extra. Besides the shop's own details, the object also holds type and radius.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;

/**
 * 洗车店 near a position (type "40", port 7100). latitude/longitude have six decimals;
 * star_level 0-5; image1 list/popup image, image2 and image3 detail images.
 */
public class CarWashShopBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	/**
	 * The coordinates are strings, so the six decimals stay as sent; parse them before computing
	 * with them.
	 */
	private String latitude;
	private String longitude;
	private int radius;
	private String name;
	private String address;
	/**
	 * A double that reads 0.0 unless it is set.
	 */
	private double distance;
	private String image1;
	private String image2;
	private String image3;
	private String open_time;
	/**
	 * telephone and mobile_phone are separate strings, and either may be null.
	 */
	private String telephone;
	private String mobile_phone;
	private String remark;
	/**
	 * Held as an int; the setter does not check the 0 to 5 range.
	 */
	private int star_level;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getImage3() {
		return image3;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStar_level() {
		return star_level;
	}

	public void setStar_level(int star_level) {
		this.star_level = star_level;
	}
}
