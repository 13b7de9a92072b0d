/*
 * Serializable holder of one registration choice, made of a type code, a numeric id and a city
 * name, with plain getters and setters and no checks.
 */
package com.vallelor.carwasher.bridge.bean;

import java.io.Serializable;

/**
 * Company/city offered at registration (type 111, port 7100): id is the company_id to register with.
 */
public class CompanyBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The reply's type code; nothing in the class checks it against 111.
	 */
	private int type;
	private int id;
	private String city_name;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
