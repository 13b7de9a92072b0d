/*
 * Stand-in for the server's shared bean org.valleLor.server.common.BespeakBean.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers, with the members they use. The app and the replacement server in stubs/
 * both use it, so it is the wire format of ports 5469-5473.
 */
package org.valleLor.server.common;

import java.io.Serializable;
import java.util.Date;

/**
 * 预约代驾: a booking of a designated driver (port 5473).
 * type: "30" add, "31" list, "45" delete, "38" offline-message check; in list replies type holds the
 * status: "-1" cancelled, "0" publishing, "1" accepted, "2" confirmed.
 */
public class BespeakBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private int id;
	private String customerId;
	private String customerName;
	private String userType;
	private String phone;
	private String startPosition;
	private String endPosition;
	/** 预约时间 */
	private Date driverTime;
	private Date create_time;
	private Date update_time;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public Date getDriverTime() {
		return driverTime;
	}

	public void setDriverTime(Date driverTime) {
		this.driverTime = driverTime;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
}
