/*
 * Holds one customer notice as a plain serializable bean whose accessors only store and return
 * fields. A fixed serialVersionUID lets a copy travel inside an Intent or an object stream, and
 * CarWashOrder embeds one as its attached notice.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 洗车资讯: a notice for the customer, pushed by the server on 7101 or read on 7100 (type "11" query,
 * "25" delete). Kept locally in table carwash_news_message. flag 1 = read; opreate_type 1 or 2 = the
 * notice has pictures of order order_id.
 */
public class CarWashNewsBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	/** command code of a request */
	private String type;
	/** msg_id */
	private long id;
	private int msg_type;
	private String msg_title;
	private String msg_content;
	private long receiver_id;
	private Date valid_start;
	private Date valid_end;
	/**
	 * create_time is a Date, while time carries an instant as a string of epoch milliseconds.
	 */
	private Date create_time;
	/**
	 * Works together with opreate_type: a PicActivity opened from this notice receives order_id
	 * and opreate_type as its extras of the same names.
	 */
	private String order_id;
	private int opreate_type;
	/**
	 * An int that reads 0 until it is set. Only 1 marks a notice as read.
	 */
	private int flag;
	/** create_time (epoch ms) of the newest notice the client has, in a query */
	private String time;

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

	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg_title() {
		return msg_title;
	}

	public void setMsg_title(String msg_title) {
		this.msg_title = msg_title;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public long getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(long receiver_id) {
		this.receiver_id = receiver_id;
	}

	public Date getValid_start() {
		return valid_start;
	}

	public void setValid_start(Date valid_start) {
		this.valid_start = valid_start;
	}

	public Date getValid_end() {
		return valid_end;
	}

	public void setValid_end(Date valid_end) {
		this.valid_end = valid_end;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getOpreate_type() {
		return opreate_type;
	}

	public void setOpreate_type(int opreate_type) {
		this.opreate_type = opreate_type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
