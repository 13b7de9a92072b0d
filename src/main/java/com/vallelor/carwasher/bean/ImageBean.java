/*
 * Carries one photo between client and server. PicActivity uses it as the request, setting
 * opreate_type, orderid, type and url. It also uses it as the reply, reading url for list rows and
 * image for the full photo.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;

/**
 * One photo (JPEG bytes) of an order. type 3 = feedback photo.
 */
public class ImageBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String orderid;
	private long washer_id;
	private long cus_id;
	/**
	 * The array is stored and returned as given, not copied; PicActivity decodes it with
	 * BitmapFactory.
	 */
	private byte[] image;
	/**
	 * PicActivity sets it from a news row's operation type, 1 or 2.
	 */
	private int type;
	/** 14: list an order's photos with their urls, 15: one photo's bytes */
	private int opreate_type;
	private String url;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public long getWasher_id() {
		return washer_id;
	}

	public void setWasher_id(long washer_id) {
		this.washer_id = washer_id;
	}

	public long getCus_id() {
		return cus_id;
	}

	public void setCus_id(long cus_id) {
		this.cus_id = cus_id;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOpreate_type() {
		return opreate_type;
	}

	public void setOpreate_type(int opreate_type) {
		this.opreate_type = opreate_type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
