/*
 * Serializable reply holder read after login or registration. All of its fields are Strings, so
 * the customer id in senderId has to be parsed by any reader that needs a number.
 */
package com.vallelor.carwasher.bridge.bean;

import java.io.Serializable;

/**
 * Login / registration reply of the car-wash server (port 7101): type "1" success, "2" failure,
 * "6" account exists; sender = account, senderId = customer id. Not the same wire type as
 * org.valleLor.server.common.YQMessage.
 */
public class YQMessage implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String sender;
	/**
	 * Held as text even though it is an id; IntegralBean's customerId is a long.
	 */
	private String senderId;
	/** QR card image URL */
	private String customerQrcodeImage;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getCustomerQrcodeImage() {
		return customerQrcodeImage;
	}

	public void setCustomerQrcodeImage(String customerQrcodeImage) {
		this.customerQrcodeImage = customerQrcodeImage;
	}
}
