/*
 * Serializable value holder with plain getters and setters for a washer id, a customer id, two int
 * type codes and a list of long ids. serialVersionUID is fixed at 1, so serialized forms stay
 * compatible while the fields are unchanged.
 */
package com.vallelor.carwasher.bean;

import java.io.Serializable;
import java.util.List;

public class CarWashOrderDeleteBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long washer_id;
	private int opreate_type;
	private int utype;
	private long cus_id;
	public long getWasher_id() {
		return washer_id;
	}

	public void setWasher_id(long washer_id) {
		this.washer_id = washer_id;
	}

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

	public long getCus_id() {
		return cus_id;
	}

	public void setCus_id(long cus_id) {
		this.cus_id = cus_id;
	}

	public List<Long> getIds() {
		return ids;
	}

	public void setIds(List<Long> ids) {
		this.ids = ids;
	}

	private List<Long> ids;
}
