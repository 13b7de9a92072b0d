/*
 * Serializable bean that carries both the points query and its answer: type and customerId
 * describe the request, and customerIntegral holds the reply.
 */
package com.vallelor.carwasher.bridge.bean;

import java.io.Serializable;

/**
 * 积分 query (type "44", port 7100): the server answers customerIntegral.
 */
public class IntegralBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * type is text here, unlike the int codes in CompanyBean and Washer.
	 */
	private String type;
	private long customerId;
	/**
	 * Points are a double, and the field reads 0 until it is set.
	 */
	private double customerIntegral;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public double getCustomerIntegral() {
		return customerIntegral;
	}

	public void setCustomerIntegral(double customerIntegral) {
		this.customerIntegral = customerIntegral;
	}
}
