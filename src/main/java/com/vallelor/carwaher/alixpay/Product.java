/*
 * Carries the pending order to AlixPayActivity through static fields behind instance getters and
 * setters, so any new Product() reads what an earlier one set. The setters write through the class
 * name because each parameter shadows its field. Values last only as long as the process, and
 * AlixPayActivity finishes when orderInfo or dataList is null.
 */
package com.vallelor.carwaher.alixpay;

import com.vallelor.carwasher.bean.CarWashOrder;

import java.util.List;

public class Product {

	/**
	 * Every field is static, so only one order can be pending at a time and a later set overwrites
	 * it for all instances.
	 */
	private static String customer_id;// customer ID

	private static List<CarWashOrder> dataList;

	/**
	 * Separate from dataList; AlixPayActivity pays for dataList.get(0) and does not read this
	 * field.
	 */
	private static CarWashOrder carWashOrderBean;

	private static String position;// car wash location
	private static String time;// car wash time

	private static String orderInfo;// signature for the pay request

	private static String out_trade_no;// order number
	private static String subject;// product name
	private static String body;// product description
	private static String total_fee; // amount

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		Product.customer_id = customer_id;
	}

	public List<CarWashOrder> getDataList() {
		return dataList;
	}

	/**
	 * The list is stored as given, so later changes made by the caller show through getDataList.
	 */
	public void setDataList(List<CarWashOrder> dataList) {
		Product.dataList = dataList;
	}

	public CarWashOrder getCarWashOrderBean() {
		return carWashOrderBean;
	}

	public void setCarWashOrderBean(CarWashOrder carWashOrderBean) {
		Product.carWashOrderBean = carWashOrderBean;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		Product.position = position;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		Product.time = time;
	}

	public String getOrderInfo() {
		return orderInfo;

	}

	public void setOrderInfo(String orderInfo) {
		Product.orderInfo = orderInfo;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		Product.out_trade_no = out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		Product.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		Product.body = body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		Product.total_fee = total_fee;
	}

}
