/*
 * Stand-in for the server's shared bean org.valleLor.server.common.AppraisalBean.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers, with the members they use. The app and the replacement server in stubs/
 * both use it, so it is the wire format of ports 5469-5473.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 师傅评价: one customer's comment on a driver, as the server answers it for a
 * "driverDetail" request on port 5471 (ArrayList<AppraisalBean>, BridgeClient.queryCommDetail).
 * No accessor is called by the app yet; the fields are those of the "addComment" request
 * (a DriverBean with uid, customerId, orderId, content and satisfaction, BridgeClient:635-642) that
 * creates one.
 */
public class AppraisalBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/** 师傅 (driver) uid the comment is about */
	private String uid;
	private String customerId;
	private String orderId;
	/** 评价内容 */
	private String content;
	/** 满意度: "1" 满意, "2" 一般, "3" 较差 */
	private String satisfaction;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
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
}
