/*
 * Stand-in for the server's shared bean org.valleLor.server.common.DriverBean.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers, with the members they use. The app and the replacement server in stubs/
 * both use it, so it is the wire format of ports 5469-5473.
 */
package org.valleLor.server.common;

import java.io.Serializable;
import java.util.List;

/**
 * 代驾师傅: a designated driver. Request for drivers near (type "driverInfo", port 5470),
 * comment request (type "addComment") and detail request (type "driverDetail", port 5471).
 * status "1" = can take an order.
 */
public class DriverBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String userType;
	private String customerId;
	private String uid;
	private String orderId;
	/** 评价内容 of an addComment request */
	private String content;
	/** 满意度 of an addComment request: "1" 满意, "2" 一般, "3" 较差 */
	private String satisfaction;
	/** 6-decimal degrees */
	private String latitude;
	/** 6-decimal degrees */
	private String longitude;
	private int radius;
	private double distance;
	private String status;
	private String name;
	private String realname;
	private String drivercode;
	private String qrcode;
	private String mobile;
	private String imageText;
	private int age;
	/** 评价 kept by the client across list refreshes (TabListActivity) */
	private List<AppraisalBean> comments;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(String satisfaction) {
		this.satisfaction = satisfaction;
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

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getDrivercode() {
		return drivercode;
	}

	public void setDrivercode(String drivercode) {
		this.drivercode = drivercode;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImageText() {
		return imageText;
	}

	public void setImageText(String imageText) {
		this.imageText = imageText;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public List<AppraisalBean> getComments() {
		return comments;
	}

	public void setComments(List<AppraisalBean> comments) {
		this.comments = comments;
	}
}
