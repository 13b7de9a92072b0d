/*
 * Reader thread for one server socket. Each loop wraps the input stream in a new
 * BeanObjectInputStream, reads one object and republishes it as a broadcast with action
 * "org.valleLor.carwasherclient.mes" and an int "msgid" that receivers switch on. CarWashOrder
 * msg_type values map as follows: "9"→20, "8"→19, "10"→21, "11"→27, "12"→28 and "31"→31; the order
 * is attached except for 20 and 21. A CarWashNewsBean becomes 30 with the bean attached, and a
 * HeartCheckBean is only logged. flag is shared with ManageCarWasherConServer, which clears it and
 * then closes the socket to stop the thread.
 */
package com.vallelor.carwasher.model;

import android.content.Intent;
import android.util.Log;

import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.HeartCheckBean;
import com.vallelor.carwasher.utils.UserControl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;

/**
 * 洗车客户端服务器端通信线程
 *
 */
public class CarWasherConServerThread extends Thread {

	private Socket socket;
	/**
	 * The loop tests this once per read, so a thread blocked in readObject notices only after the
	 * socket is closed and the read throws.
	 */
	private boolean flag = true;

	public CarWasherConServerThread(Socket s) {
		this.socket = s;
	}

	public Socket getSocket() {
		return socket;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void run() {
		// run resets the flag, so a setFlag(false) made before the thread starts has no effect.
		flag = true;
		while (flag) {
			// 客户端接受的信息
			ObjectInputStream ois = null;
			try {
				// A fresh stream per object expects a new stream header before every object, which
				// matches the senders that build a new ObjectOutputStream for each write.
				ois = new BeanObjectInputStream(socket.getInputStream());
				Object obj = ois.readObject();
				if (obj instanceof CarWashOrder) {
					CarWashOrder carWashOrder = (CarWashOrder) obj;
					// 洗车忙
					if (carWashOrder.getMsg_type().equals("9")) {
						// 发送广播
						Intent intent = new Intent(
								"org.valleLor.carwasherclient.mes");
						intent.putExtra("msgid", 20);
						CarWasherClientApplication.getInstance().sendBroadcast(
								intent);
					} else if (carWashOrder.getMsg_type().equals("8")) {
						Intent intent = new Intent(
								"org.valleLor.carwasherclient.mes");
						intent.putExtra("msgid", 19);
						intent.putExtra("carWashOrder", carWashOrder);
						CarWasherClientApplication.getInstance().sendBroadcast(
								intent);
					} else if (carWashOrder.getMsg_type().equals("10")) {// 洗车人已确认预约订单
						Intent intent = new Intent(
								"org.valleLor.carwasherclient.mes");
						intent.putExtra("msgid", 21);
						CarWasherClientApplication.getInstance().sendBroadcast(
								intent);
					} else if (carWashOrder.getMsg_type().equals("11")) {// 洗车人已确认加价订单
						Intent intent = new Intent(
								"org.valleLor.carwasherclient.mes");
						intent.putExtra("msgid", 27);
						intent.putExtra("carWashOrder", carWashOrder);
						CarWasherClientApplication.getInstance().sendBroadcast(
								intent);
					} else if (carWashOrder.getMsg_type().equals("12")) {// 洗车人已结束洗车
						Intent intent = new Intent(
								"org.valleLor.carwasherclient.mes");
						intent.putExtra("msgid", 28);
						intent.putExtra("carWashOrder", carWashOrder);
						CarWasherClientApplication.getInstance().sendBroadcast(
								intent);
					}
					// A separate if rather than else-if, but "31" cannot match the branches above,
					// so at most one order broadcast goes out per read.
					if(carWashOrder.getMsg_type().equals("31")){// 客户已取消加价订单
						Intent intent = new Intent("org.valleLor.carwasherclient.mes");
						intent.putExtra("msgid", 31);
						intent.putExtra("carWashOrder", carWashOrder);
						// 发送广播
						CarWasherClientApplication.getInstance().sendBroadcast(intent);
					}
				} else if (obj instanceof HeartCheckBean) {
					Log.i("data", "服务器端心跳检测");
				} else if (obj instanceof CarWashNewsBean) {// 洗车资讯通知
					CarWashNewsBean carWashNewsBean = (CarWashNewsBean) obj;
					// 发送广播
					Intent intent = new Intent(
							"org.valleLor.carwasherclient.mes");
					intent.putExtra("msgid", 30);
					intent.putExtra("carWashNewsBean", carWashNewsBean);
					CarWasherClientApplication.getInstance()
							.sendBroadcast(intent);
				}
			} catch (IOException e) {
				// A thread stopped by removeCache (flag already false) leaves the map alone: "7" may
				// already name the next login, whose new channel it would close.
				if (flag) ManageCarWasherConServer.removeCache(UserControl
						.getUser("7"));
				flag = false;
				Log.i("data", "通信线程异常");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
