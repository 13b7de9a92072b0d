/*
 * Carries one wash order as a serializable bean whose fields are only stored and returned. The
 * same object serves as a request to port 7100, as a message on the 7101 connection and as a row
 * in the history list. Which fields matter depends on that role: opreate_type picks the request,
 * and the sender and receiver fields address a message. images and carWashNewsBean hold nested
 * beans, which must also be serializable, as ImageBean and CarWashNewsBean are.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 洗车订单. Sent to port 7100 with a command code in opreate_type (7 list, 8 publish, 12 feedback,
 * 50 delete), and used as a message on the 7101 connection (userType/sender/senderId/receiver/receiverId,
 * msg_type). status: 1 waiting, 2 accepted, 3 completed, 4 resolved, 5 cancelled. car_wash_status: 1 instant,
 * 2 appointment. pay_type: 1 Alipay, 2 ZB card, 3 count card. checked is the list's selection flag only.
 */
public class CarWashOrder implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id is a numeric key and order_id a separate string; each is set on its own.
	 */
	private long id;
	private String order_id;
	private long cus_id;
	private String cus_uname;
	private String cus_mobile;
	private String car_describe;
	private String car_num;
	/**
	 * lat and lgt are strings, as in CarWashShopBean, so they stay exactly as sent and must be
	 * parsed before any arithmetic.
	 */
	private String lat;
	private String lgt;
	private String position;
	/**
	 * Set independently of car_wash_status and is_pay; this class keeps no consistency between
	 * them.
	 */
	private int status;
	/**
	 * ImageBean and ConnectBean use the same field name with their own codes (14 and 15 there, 22
	 * for re-login).
	 */
	private int opreate_type;
	/**
	 * Separate from car_wash_status, which holds the instant or appointment coding.
	 */
	private int order_type;
	private int car_wash_status;
	/**
	 * deadline, create_time and update_time are mutable Dates returned as stored, so a caller who
	 * changes a returned Date changes this order.
	 */
	private Date deadline;
	private Date create_time;
	private Date update_time;
	/** 加价 */
	private float raise_money;
	private float price;
	/**
	 * Uses the same 1, 2, 3 coding as CarWashPriceBean.pay_Type.
	 */
	private int pay_type;
	private String pay_card;
	/**
	 * is_pay and is_cus_feed are int flags that nothing here limits to 0 and 1.
	 */
	private int is_pay;
	private int is_cus_feed;
	/** 1 满意, 2 一般, 3 有问题, 4 其他 */
	private int feedback_type;
	private String feedback_content;
	private long washer_id;
	/**
	 * washer_id and company_id read 0 until they are set, like every long field here.
	 */
	private long company_id;
	/** 洗车工 name */
	private String name;
	/** 洗车工 account */
	private String username;
	/**
	 * userType, sender and receiver are strings, and senderId and receiverId are longs, so each
	 * party has both a name and a numeric id.
	 */
	private String userType;
	private String sender;
	private long senderId;
	private String receiver;
	private long receiverId;
	/**
	 * A String here, unlike the int msg_type of CarWashNewsBean.
	 */
	private String msg_type;
	/** feedback photos */
	private List<ImageBean> images;
	/** notice attached to a pushed order */
	private CarWashNewsBean carWashNewsBean;
	/** UI only: selected in the history list */
	private boolean checked;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public long getCus_id() {
		return cus_id;
	}

	public void setCus_id(long cus_id) {
		this.cus_id = cus_id;
	}

	public String getCus_uname() {
		return cus_uname;
	}

	public void setCus_uname(String cus_uname) {
		this.cus_uname = cus_uname;
	}

	public String getCus_mobile() {
		return cus_mobile;
	}

	public void setCus_mobile(String cus_mobile) {
		this.cus_mobile = cus_mobile;
	}

	public String getCar_describe() {
		return car_describe;
	}

	public void setCar_describe(String car_describe) {
		this.car_describe = car_describe;
	}

	public String getCar_num() {
		return car_num;
	}

	public void setCar_num(String car_num) {
		this.car_num = car_num;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLgt() {
		return lgt;
	}

	public void setLgt(String lgt) {
		this.lgt = lgt;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOpreate_type() {
		return opreate_type;
	}

	public void setOpreate_type(int opreate_type) {
		this.opreate_type = opreate_type;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public int getCar_wash_status() {
		return car_wash_status;
	}

	public void setCar_wash_status(int car_wash_status) {
		this.car_wash_status = car_wash_status;
	}

	public Date getDeadline() {
		return deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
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

	public float getRaise_money() {
		return raise_money;
	}

	public void setRaise_money(float raise_money) {
		this.raise_money = raise_money;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public String getPay_card() {
		return pay_card;
	}

	public void setPay_card(String pay_card) {
		this.pay_card = pay_card;
	}

	public int getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(int is_pay) {
		this.is_pay = is_pay;
	}

	public int getIs_cus_feed() {
		return is_cus_feed;
	}

	public void setIs_cus_feed(int is_cus_feed) {
		this.is_cus_feed = is_cus_feed;
	}

	public int getFeedback_type() {
		return feedback_type;
	}

	public void setFeedback_type(int feedback_type) {
		this.feedback_type = feedback_type;
	}

	public String getFeedback_content() {
		return feedback_content;
	}

	public void setFeedback_content(String feedback_content) {
		this.feedback_content = feedback_content;
	}

	public long getWasher_id() {
		return washer_id;
	}

	public void setWasher_id(long washer_id) {
		this.washer_id = washer_id;
	}

	public long getCompany_id() {
		return company_id;
	}

	public void setCompany_id(long company_id) {
		this.company_id = company_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public List<ImageBean> getImages() {
		return images;
	}

	/**
	 * The list is stored as given, not copied, so later changes to it show through getImages.
	 */
	public void setImages(List<ImageBean> images) {
		this.images = images;
	}

	public CarWashNewsBean getCarWashNewsBean() {
		return carWashNewsBean;
	}

	public void setCarWashNewsBean(CarWashNewsBean carWashNewsBean) {
		this.carWashNewsBean = carWashNewsBean;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
