/*
 * Builds message objects and writes each one to the server over the socket of the logged-in user's
 * BridgeMsgThread, taken from BridgeMsgThreadCache. Every call wraps the socket output in a new
 * ObjectOutputStream, so each message carries its own stream header, which matches the per-object
 * reader in BridgeMsgThread. No call checks for a cached thread first. A missing entry throws
 * NullPointerException inside the try, so the boolean variants return false and the void ones only
 * log it.
 */
package com.vallelor.carwasher.bridge.model;

import com.vallelor.carwasher.bridge.common.AudioRecordManager;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.utils.SystemTime;
import com.vallelor.carwasher.utils.UserControl;

import java.io.ObjectOutputStream;

import org.valleLor.server.common.ClientMessage;
import org.valleLor.server.common.YQMessage;

/**
 * 向服务器发送信息
 */
public class SendMessage {

	/**
	 * 发送消息
	 * 
	 * @param dfAccount
	 * @param content
	 * @param type
	 * @return false : 发送消息异常
	 */
	public static boolean sendMes(String dfAccount, String content, String type,String startposition,String endPosition,String phonenum,String driverlicensenum,String carNum) {
		// b stays true unless something in the try throws, such as a missing cache entry or a
		// failed write. True means writeObject returned, not that the server received the message.
		boolean b = true;
		try {
			// The sender account and id come from the UserControl keys "7" and "6"; "7" is also
			// the key the message thread is cached under.
			String myAccount = UserControl.getUser("7");
			String myAccountId = UserControl.getUser("6");
			ObjectOutputStream oos = new ObjectOutputStream(BridgeMsgThreadCache.get(myAccount).getS().getOutputStream());
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(myAccount);
			m.setSenderId(myAccountId);
			m.setSenderNick("");
			m.setSenderAvatar(1);
			m.setReceiver(dfAccount);
			m.setReceiverId(myAccountId);
			m.setContent(content);
			m.setSendTime(SystemTime.geTimeNoS());
			m.setStartPosition(startposition);
			m.setEndPosition(endPosition);
			m.setPhoneNum(phonenum);
			m.setDriverLicenseNum(driverlicensenum);
			m.setCarNum(carNum);
			// Only cust_sendOrder carries the audio bytes from AudioRecordManager; every other
			// type is sent without binary data. A null type skips this check rather than throwing.
			if(type!=null&&type.equals(Constants.cust_sendOrder)){
				m.setBinary(AudioRecordManager.getInstance().getBytesOfRecord());
			}
			oos.writeObject(m);
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	
	/**
	 * 发送消息
	 * 
	 * @param dfAccount
	 * @param content
	 * @param type
	 * @return false : 发送消息异常
	 */
	public static boolean sendMes(String dfAccount, String content, String type,String startposition,String endPosition,String phonenum,String driverlicensenum,String carNum,String cusName) {
		// Same as the overload above, but also sets cusName and never attaches recorded audio,
		// even for cust_sendOrder.
		boolean b = true;
		try {
			String myAccount = UserControl.getUser("7");
			String myAccountId = UserControl.getUser("6");
			ObjectOutputStream oos = new ObjectOutputStream(BridgeMsgThreadCache.get(myAccount).getS().getOutputStream());
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(myAccount);
			m.setSenderId(myAccountId);
			m.setSenderNick("");
			m.setSenderAvatar(1);
			m.setReceiver(dfAccount);
			m.setReceiverId(myAccountId);
			m.setContent(content);
			m.setSendTime(SystemTime.geTimeNoS());
			m.setStartPosition(startposition);
			m.setEndPosition(endPosition);
			m.setPhoneNum(phonenum);
			m.setDriverLicenseNum(driverlicensenum);
			m.setCarNum(carNum);
			m.setCusName(cusName);
			oos.writeObject(m);
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	/**
	 * 发送消息
	 * 
	 * @param type
	 * @param content
	 */
	public static void sendClientMsg(String type, int senderId,int recipientsId,String recipients,String content,String startPosition,String endPosition,String phoneNum) {
		// Sends a ClientMessage instead of a YQMessage, with ids supplied by the caller. Failures
		// are only logged, so the caller cannot tell whether the message went out.
		try {
			String myAccount = UserControl.getUser("7");
			ObjectOutputStream oos = new ObjectOutputStream(BridgeMsgThreadCache.get(myAccount).getS().getOutputStream());
			ClientMessage clientMessage = new ClientMessage();
			clientMessage.setType(type);
			clientMessage.setSenderId(senderId);
			clientMessage.setRecipientsId(recipientsId);
			clientMessage.setSender(myAccount);
			clientMessage.setRecipients(recipients);
			clientMessage.setStartPosition(startPosition);
			clientMessage.setEndPosition(endPosition);
			clientMessage.setPhoneNum(phoneNum);
			clientMessage.setOrdinaryMsg(content);
			oos.writeObject(clientMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ===================================================================
	/**
	 * 发送好友请求
	 * 
	 * @param myAccount
	 * @param dfAccount
	 * @param type
	 */
	public static void sendADbuddy(String myAccount, String dfAccount, String type) {
		try {
			// Unlike the methods that read the account from UserControl, this one looks up the
			// socket under the caller's myAccount. That value must match a cached key, or the call
			// throws and the error is only logged.
			ObjectOutputStream oos = new ObjectOutputStream(BridgeMsgThreadCache.get(myAccount).getS().getOutputStream());
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(myAccount);
			m.setReceiver(dfAccount);
			oos.writeObject(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送订单
	 * 
	 * @param myAccount
	 * @param dfAccount
	 * @param type
	 * @param content
	 */
	public static void sendOrderApply(String myAccount, String dfAccount, String type, String content) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(BridgeMsgThreadCache.get(myAccount).getS().getOutputStream());
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(myAccount);
			m.setReceiver(dfAccount);
			m.setContent(content);
			oos.writeObject(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a YQMessage with only type, sender, receiver and the two ids set; content and position
	 * fields keep YQMessage's defaults.
	 */
	public static void sendEmptyMsg(String dfAccount,String type){
		try{
			String myAccount = UserControl.getUser("7"); 
			String myAccountId = UserControl.getUser("6");
			ObjectOutputStream oos = new ObjectOutputStream(BridgeMsgThreadCache.get(myAccount).getS().getOutputStream());
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(myAccount);
			m.setReceiver(dfAccount);
			m.setSenderId(myAccountId);
			m.setReceiverId(myAccountId);
			oos.writeObject(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
