/*
 * Bundles the four values of a re-login on the 7101 connection into one serializable object whose
 * setters and getters only store and return them.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;

/**
 * Re-login packet of the 7101 connection (opreate_type 22, utype 1, uid/uname of the customer).
 */
public class ConnectBean implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private int opreate_type;
	private int utype;
	/**
	 * An int here, while CarWashOrder keeps cus_id as a long.
	 */
	private int uid;
	private String uname;

	public int getOpreate_type() {
		return opreate_type;
	}

	public void setOpreate_type(int opreate_type) {
		this.opreate_type = opreate_type;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
