/*
 * Stand-in for the server's shared bean org.valleLor.server.common.YQMessage.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers, with the members they use. The app and the replacement server in stubs/
 * both use it, so it is the wire format of ports 5469-5473.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * Message of the 5469 connection between customer and driver (requests, answers, order events,
 * position updates); type says which. binary carries the recorded request audio (.amr).
 */
public class YQMessage implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String sender;
	private String senderId;
	private String senderNick;
	private int senderAvatar;
	private String receiver;
	private String receiverId;
	private String content;
	private String sendTime;
	private String startPosition;
	private String endPosition;
	private String phoneNum;
	private String driverLicenseNum;
	private String carNum;
	private String cusName;
	private String orderId;
	private String customerQrcodeImage;
	private String latitudeE6;
	private String longitudeE6;
	private byte[] binary;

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

	public String getSenderNick() {
		return senderNick;
	}

	public void setSenderNick(String senderNick) {
		this.senderNick = senderNick;
	}

	public int getSenderAvatar() {
		return senderAvatar;
	}

	public void setSenderAvatar(int senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getDriverLicenseNum() {
		return driverLicenseNum;
	}

	public void setDriverLicenseNum(String driverLicenseNum) {
		this.driverLicenseNum = driverLicenseNum;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCustomerQrcodeImage() {
		return customerQrcodeImage;
	}

	public void setCustomerQrcodeImage(String customerQrcodeImage) {
		this.customerQrcodeImage = customerQrcodeImage;
	}

	public String getLatitudeE6() {
		return latitudeE6;
	}

	public void setLatitudeE6(String latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	public String getLongitudeE6() {
		return longitudeE6;
	}

	public void setLongitudeE6(String longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	public byte[] getBinary() {
		return binary;
	}

	public void setBinary(byte[] binary) {
		this.binary = binary;
	}
}
