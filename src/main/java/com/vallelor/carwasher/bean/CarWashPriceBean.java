/*
 * Holds one price query and its answer in the same object: the query fields type, city_name,
 * pay_Type and cus_id, and the price the server answers.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;

/**
 * 洗车价格 query of a city (type "13", port 7100): the server answers the price for pay_Type.
 */
public class CarWashPriceBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The command code as a string, "13" for this query.
	 */
	private String type;
	/** city without 市 */
	private String city_name;
	/** 1 Alipay, 2 ZB card, 3 count card */
	private int pay_Type;
	private long cus_id;
	/**
	 * A double, unlike the float price of CarWashOrder, and it reads 0.0 until an answer sets it.
	 */
	private double price;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public int getPay_Type() {
		return pay_Type;
	}

	public void setPay_Type(int pay_Type) {
		this.pay_Type = pay_Type;
	}

	public long getCus_id() {
		return cus_id;
	}

	public void setCus_id(long cus_id) {
		this.cus_id = cus_id;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
