/*
 * Holds the card data the server returns for one customer in a serializable bean whose accessors
 * only store and return the fields.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * The customer's ZB prepaid card (query by customer_id, port 7100).
 */
public class MyCardBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A String here, whereas the other beans hold cus_id as a long.
	 */
	private String customer_id;
	private String qrcode;
	/**
	 * A double that reads 0.0 until it is set.
	 */
	private double balance;
	/**
	 * A mutable Date returned exactly as stored.
	 */
	private Date add_time;
	/** image URL */
	private String mycard_image;

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public Date getAdd_time() {
		return add_time;
	}

	public void setAdd_time(Date add_time) {
		this.add_time = add_time;
	}

	public String getMycard_image() {
		return mycard_image;
	}

	public void setMycard_image(String mycard_image) {
		this.mycard_image = mycard_image;
	}
}
