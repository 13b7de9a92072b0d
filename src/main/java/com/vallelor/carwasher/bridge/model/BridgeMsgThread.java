/*
 * Reads objects from one server socket in a loop and turns each one into an app-wide broadcast. A
 * YQMessage is broadcast with msgid off_linmes_mes for the driver booking and lease types and
 * PUSH_MSG_ID for all others, and may also show a toast or the offline dialog. A SystemMessage is
 * broadcast with msgid system_message, and a HeartBean is only logged. The loop runs while flag is
 * true. BridgeMsgThreadCache.removeCache ends it from outside by clearing flag and closing the
 * socket, and an IOException ends it from inside.
 */
package com.vallelor.carwasher.bridge.model;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.bridge.utils.SenderInfo;
import com.vallelor.carwasher.model.BeanObjectInputStream;
import com.vallelor.carwasher.utils.UserControl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.Socket;

import org.valleLor.server.common.HeartBean;
import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.YQMessage;

/**
 * 不停的接收服务器 发过来的消息 通过广播发送出去
 */
public class BridgeMsgThread extends Thread {
	private Socket s;
	/**
	 * Checked once per object read. A thread blocked in readObject notices false only when the
	 * socket is closed and the read throws.
	 */
	private boolean flag = true;
	public BridgeMsgThread(Socket s) {
		this.s = s;
	}

	public Socket getS() {
		return s;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void run() {
		flag = true;
		ObjectInputStream ois = null;
		while (flag) {
			try {
				// A new stream is wrapped around the socket for every object, so each object must
				// be preceded by its own stream header. SendMessage and BridgeHeartCheckThread
				// likewise open a new ObjectOutputStream for every write.
				ois = new BeanObjectInputStream(s.getInputStream());
				Object obj = ois.readObject();
				if (obj instanceof YQMessage) {
					YQMessage m = (YQMessage) obj;
					// Stored before the broadcast goes out, so the sender is already set by the
					// time receivers run.
					SenderInfo.setSenderStr(m.getSender());
					Intent intent = new Intent("org.valleLor.bridge.mes");
					if(Constants.driver_accept_bespeak.equals(m.getType())||Constants.driver_bespeak_delete.equals(m.getType())||Constants.driver_bespeak_again.equals(m.getType())){
						intent.putExtra("msgid", Constants.off_linmes_mes);
					}else if(Constants.driver_accept_lease.equals(m.getType())){
						intent.putExtra("msgid", Constants.off_linmes_mes);
					}else if(Constants.driver_lease_cancel.equals(m.getType())){
						intent.putExtra("msgid", Constants.off_linmes_mes);
					}else if(Constants.driver_lease_confirmation.equals(m.getType())){
						intent.putExtra("msgid", Constants.off_linmes_mes);
					}else{
						intent.putExtra("msgid", Constants.PUSH_MSG_ID);
					}
					intent.putExtra("message", m);
					CarWasherClientApplication.getInstance().sendBroadcast(intent);
					
					// A null type went to PUSH_MSG_ID above and was broadcast. It then throws
					// NullPointerException here, which the generic catch logs before the loop
					// continues.
					if(m.getType().equals("1")){
						// 本线程没有Looper，提示交给主线程显示
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CarWasherClientApplication.getInstance(), "\u64cd\u4f5c\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
							}
						});
					}
					
					if(m.getType().equals(Constants.send_driver_offline_msg)){
						CarWasherClientApplication.getInstance().openOfflineDialog();
					}
				} else if (obj instanceof SystemMessage) {
					SystemMessage msg = (SystemMessage) obj;
					Intent intent = new Intent("org.valleLor.bridge.mes");
					intent.putExtra("msgid", Constants.system_message);
					intent.putExtra("msg", msg);
					CarWasherClientApplication.getInstance().sendBroadcast(intent);
				}else if(obj instanceof HeartBean){
					Log.i("data", "client heart check");
				}
			} catch (IOException e) {
				//出现这个异常，是客户端和服务器的连接断开
				flag = false;
				e.printStackTrace();
				// Closing both streams ends this connection, and the loop does not retry.
				// BridgeHeartCheckThread reconnects after its next beat finds no cached thread.
				try {
					if (ois != null)
						ois.close();
					if (s != null)
						s.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				//从缓存中移除这个用户的数据 (only while it is still this thread: "7" may name the next login already)
				if (BridgeMsgThreadCache.getCache().get(UserControl.getUser("7")) == this) BridgeMsgThreadCache.getCache().remove(UserControl.getUser("7"));
				break;
			} catch (Exception e) {
				// Other failures, such as ClassNotFoundException for an unknown class, are logged
				// and the loop reads the next object from the same socket.
				e.printStackTrace();
			}
		}
	}
}
