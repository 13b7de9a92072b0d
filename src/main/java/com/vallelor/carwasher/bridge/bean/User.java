/*
 * Serializable bean used for both login and registration, with one private field and one
 * getter/setter pair per value. Nothing here checks which fields an operation fills, so unset
 * Strings go out as null and unset ints as 0.
 */
package com.vallelor.carwasher.bridge.bean;

import java.io.Serializable;

/**
 * Login / registration packet of the car-wash server (port 7101): operation "login" or "register",
 * type "1", target 1. Not the same wire type as org.valleLor.server.common.User.
 */
public class User implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String operation;
	private String type;
	/**
	 * target is an int while type is text, so "1" and 1 are set through setters of different
	 * types.
	 */
	private int target;
	private String account;
	/**
	 * The password is held and returned exactly as given; the class does not transform it.
	 */
	private String password;
	/**
	 * Takes CompanyBean's id at registration.
	 */
	private int companyid;
	/**
	 * 0 when not set.
	 */
	private int age;
	private String sex;
	private String mobile;
	private String address;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
