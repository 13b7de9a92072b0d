/*
 * Stand-in for the server's shared bean org.valleLor.server.common.OrderBean.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers, with the members they use. The app and the replacement server in stubs/
 * both use it, so it is the wire format of ports 5469-5473.
 */
package org.valleLor.server.common;

import java.io.Serializable;
import java.util.Date;

/**
 * 代驾订单: a designated-driving order (port 5473). type "46" list (userType "1", customerId),
 * "47" delete (id). commented is set by the client after the order has been commented.
 */
public class OrderBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String userType;
	private int customerId;
	private int id;
	private long diverId;
	private String orderNo;
	private String diverRealName;
	private Date createTime;
	private String startLocation;
	private String endLocation;
	private boolean commented;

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

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getDiverId() {
		return diverId;
	}

	public void setDiverId(long diverId) {
		this.diverId = diverId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getDiverRealName() {
		return diverRealName;
	}

	public void setDiverRealName(String diverRealName) {
		this.diverRealName = diverRealName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(String startLocation) {
		this.startLocation = startLocation;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(String endLocation) {
		this.endLocation = endLocation;
	}

	public boolean getCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}
}
