/*
 * Builds a CarWashOrder from the arguments plus the logged-in user's values under UserControl keys
 * "7" (sender) and "6" (sender id), and writes it on the socket of the reader thread registered
 * for that account. order_type 1 stores the date as create_time with status 1, and order_type 2
 * stores it as deadline with status 2; any other value sets neither. The method returns true once
 * the object is written and false on any exception. It is synchronized on the class, which
 * HeartCheckThread also locks, so the two writers never interleave on one socket.
 */
package com.vallelor.carwasher.model;

import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.utils.UserControl;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;

/**
 * 洗车客户端发送信息服务
 * 
 * 
 */
public class SendMessageOfCarWasherClient {

	/**
	 * 发送信息
	 * 
	 * @param userType
	 *            用户类型
	 * @param receiverId
	 *            接收者ID
	 * @param receiver
	 *            接收者
	 * @param type
	 *            消息类型
	 * @param order_type
	 *            订单类型
	 * @return true：发送成功
	 */
	public static synchronized boolean sendMes(String userType, long receiverId, String receiver, String type,
			String order_id, String position, float raiseMoney, String car_num, Date deadline, long id,
			int order_type) {
		try {
			String myAccount = UserControl.getUser("7");
			String washerClientId = UserControl.getUser("6");
			// Throws NullPointerException, which is caught and returns false, when no reader
			// thread is registered for the account.
			ObjectOutputStream oos = new ObjectOutputStream(ManageCarWasherConServer.getClientConServerThread(myAccount)
					.getSocket().getOutputStream());
			CarWashOrder carWashOrder = new CarWashOrder();

			carWashOrder.setUserType(userType);
			// A value under "6" that is not numeric throws NumberFormatException, which is caught
			// and turns the call into a false return.
			carWashOrder.setSenderId(Long.parseLong(washerClientId));
			carWashOrder.setSender(myAccount);
			carWashOrder.setReceiverId(receiverId);
			carWashOrder.setReceiver(receiver);
			carWashOrder.setMsg_type(type);
			carWashOrder.setOrder_id(order_id);
			carWashOrder.setPosition(position);
			carWashOrder.setCar_num(car_num);
			carWashOrder.setId(id);
			carWashOrder.setRaise_money(raiseMoney);
			if (order_type == 1) {
				carWashOrder.setCreate_time(deadline);
				carWashOrder.setCar_wash_status(1);
			} else if (order_type == 2) {
				carWashOrder.setDeadline(deadline);
				carWashOrder.setCar_wash_status(2);
			}
			carWashOrder.setOrder_type(order_type);
			oos.writeObject(carWashOrder);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
