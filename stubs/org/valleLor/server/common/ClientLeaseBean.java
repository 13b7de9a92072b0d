/*
 * Stand-in for the server's shared bean org.valleLor.server.common.ClientLeaseBean.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers, with the members they use. The app and the replacement server in stubs/
 * both use it, so it is the wire format of ports 5469-5473.
 */
package org.valleLor.server.common;

import java.io.Serializable;
import java.util.Date;

/**
 * 商务代驾租赁: a business-driving lease (port 5473; also the Intent extra "lease").
 * type: "50" publish, "51" list, "52" delete. status: 0 submitted, 1 accepted, 2 delegated, 3 cancelled.
 * scope: 0 city, 1 out of city, 2 other province.
 */
public class ClientLeaseBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private long id;
	private long customer_id;
	private String phone;
	private String start_postion;
	private String driver_phone;
	private Date start_time;
	private Date end_time;
	private Date create_time;
	private Date update_time;
	private int scope;
	private int status;
	private double price;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStart_postion() {
		return start_postion;
	}

	public void setStart_postion(String start_postion) {
		this.start_postion = start_postion;
	}

	public String getDriver_phone() {
		return driver_phone;
	}

	public void setDriver_phone(String driver_phone) {
		this.driver_phone = driver_phone;
	}

	public Date getStart_time() {
		return start_time;
	}

	public void setStart_time(Date start_time) {
		this.start_time = start_time;
	}

	public Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Date end_time) {
		this.end_time = end_time;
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

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
