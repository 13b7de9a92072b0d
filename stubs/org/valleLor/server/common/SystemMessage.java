/*
 * Stand-in for the server's shared bean org.valleLor.server.common.SystemMessage.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers, with the members they use. The app and the replacement server in stubs/
 * both use it, so it is the wire format of ports 5469-5473.
 */
package org.valleLor.server.common;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统消息: a notice the server pushes on the 5469 connection.
 */
public class SystemMessage implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private int mes_type;
	private String mes_title;
	private String mes_content;
	private Date valid_start;
	private Date valid_end;
	private Date create_time;
	private Date update_time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMes_type() {
		return mes_type;
	}

	public void setMes_type(int mes_type) {
		this.mes_type = mes_type;
	}

	public String getMes_title() {
		return mes_title;
	}

	public void setMes_title(String mes_title) {
		this.mes_title = mes_title;
	}

	public String getMes_content() {
		return mes_content;
	}

	public void setMes_content(String mes_content) {
		this.mes_content = mes_content;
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

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
}
