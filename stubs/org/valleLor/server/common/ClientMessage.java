/*
 * Stand-in for the server's shared bean org.valleLor.server.common.ClientMessage.
 * The server's jar with its common beans can't be had, so this class is rebuilt from the
 * app's callers, with the members they use. The app and the replacement server in stubs/
 * both use it, so it is the wire format of ports 5469-5473.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * Free-form client message (ordinaryMsg) on the 5469 connection (SendMessage.sendClientMsg).
 */
public class ClientMessage implements Serializable {

	/**
	 * Keep at 1L, like the other beans of the wire format.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private int senderId;
	private String sender;
	private int recipientsId;
	private String recipients;
	private String startPosition;
	private String endPosition;
	private String phoneNum;
	private String ordinaryMsg;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getRecipientsId() {
		return recipientsId;
	}

	public void setRecipientsId(int recipientsId) {
		this.recipientsId = recipientsId;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getOrdinaryMsg() {
		return ordinaryMsg;
	}

	public void setOrdinaryMsg(String ordinaryMsg) {
		this.ordinaryMsg = ordinaryMsg;
	}
}
