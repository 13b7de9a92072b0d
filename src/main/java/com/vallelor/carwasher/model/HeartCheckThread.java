/*
 * Keep-alive thread that, every three minutes, writes a HeartCheckBean on the logged-in user's
 * socket, which it looks up in ManageCarWasherConServer under UserControl key "7". If no user is
 * stored it skips the round. A missing reader thread or a failed write calls reConnect. reConnect
 * reports offline, drops the registry entry, retries BridgeClient.reConnect every 6 seconds until
 * it returns non-null or isCHECK is cleared, and then reports online. isCHECK is a static stop
 * switch that other code can clear.
 */
package com.vallelor.carwasher.model;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.HeartCheckBean;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.utils.UserControl;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * 心跳检测线程
 * 
 */
public class HeartCheckThread extends Thread {

	// 线程运行标识
	public static boolean isCHECK = false;
	/**
	 * 3 × 60 × 1000 = 180000 ms between heartbeats.
	 */
	private static final int SLEEP_TIME = 3 * 60 * 1000;

	private boolean connecting = false;
	private BridgeClient client = null;

	@Override
	public void run() {

		isCHECK = true;
		// 发送心跳检测信息
		HeartCheckBean checkBean = new HeartCheckBean();

		client = new BridgeClient();

		while (isCHECK) {
			// Sleeps before the first send, so the first heartbeat goes out three minutes after
			// start, and a stop is noticed only when the sleep ends.
			SystemClock.sleep(SLEEP_TIME);
			if (!isCHECK) {
				break;
			}
			if (TextUtils.isEmpty(UserControl
					.getUser("7"))) {
				Log.i("data", "心跳检测--没有用户登录");
				continue;
			}
			if (!connecting) {
				CarWasherConServerThread user_t = ManageCarWasherConServer
						.getClientConServerThread(UserControl
								.getUser("7"));
				if (user_t == null) {
					reConnect();
					continue;
				}
				ObjectOutputStream out = null;
				Socket s;
				try {
					s = user_t.getSocket();
					// 与 SendMessageOfCarWasherClient.sendMes 互斥，两个线程写同一连接时流头和对象不交错
					synchronized (SendMessageOfCarWasherClient.class) {
						// The lock is the same class monitor that sendMes holds, and a new stream
						// per heartbeat writes its own header, matching the reader's new stream
						// per object.
						out = new ObjectOutputStream(s.getOutputStream());
						out.writeObject(checkBean);
					}
				} catch (IOException e) {
					e.printStackTrace();
					reConnect();
				}

			}
		}

	}

	/**
	 * The retry loop has no upper bound; it ends only on a successful reconnect or when isCHECK
	 * becomes false.
	 */
	private synchronized void reConnect() {
		CarWasherClientApplication.getInstance().offLineMsg();

		ManageCarWasherConServer.removeCache(UserControl
				.getUser("7"));

		connecting = true;

		// 重连失败时每 6 秒重试一次
		while (isCHECK && client.reConnect() == null) {
			SystemClock.sleep(6 * 1000);
		}
		connecting = false;
		// Reports online even when the loop ended because isCHECK was cleared rather than because
		// the reconnect succeeded.
		CarWasherClientApplication.getInstance().onLineMsg();
	}

}
