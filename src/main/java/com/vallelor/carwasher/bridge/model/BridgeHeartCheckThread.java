/*
 * Every three minutes, while a user is logged in, writes a HeartBean over the socket of that
 * user's cached BridgeMsgThread. If no thread is cached or the write fails, it removes the cache
 * entry and calls BridgeClient.reConnectBridge every six seconds until that returns non-null. The
 * static isCHECK flag stops both the sleep loop and the retry loop.
 */
package com.vallelor.carwasher.bridge.model;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.vallelor.carwasher.utils.UserControl;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.valleLor.server.common.HeartBean;

public class BridgeHeartCheckThread extends Thread{
	/**
	 * 3 * 60 * 1000 = 180000 ms, three minutes between heartbeats.
	 */
	private static final int SLEEP_TIME = 3*60*1000;
	public static boolean isCHECK = false;
	private boolean connecting = false;
	private BridgeClient client = null;
	
	@Override
	public void run() {
		isCHECK = true;
		HeartBean checkBean = new HeartBean();
		client = new BridgeClient();
		
		while(isCHECK){
			SystemClock.sleep(SLEEP_TIME);
			
			// Re-checked after the long sleep, so clearing isCHECK during the sleep does not send
			// one more heartbeat.
			if(!isCHECK) break;
			
			if(TextUtils.isEmpty(UserControl.getUser("7"))){
				Log.i("data", "\u5fc3\u8df3\u68c0\u6d4b--\u6ca1\u6709\u7528\u6237\u767b\u5f55");
				continue;
			}
			
			if(!connecting){
				BridgeMsgThread user_t = BridgeMsgThreadCache.get(UserControl.getUser("7"));
				if(user_t==null){
					reConnect();
				}else{
					try {
						Socket s = user_t.getS();
						ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
						out.writeObject(checkBean);
					} catch (IOException e) {
						//和服务器的连接断开
						e.printStackTrace();
						reConnect();
					}
					
				}
			}
		}
	}

	
	private synchronized void reConnect(){
		// 清除BridgeMsgThreadCache
		BridgeMsgThreadCache.removeCache(UserControl.getUser("7"));
		
		connecting = true;
		// 重新连接服务器
		while(isCHECK){
			if(client.reConnectBridge()==null){
				SystemClock.sleep(6*1000);
			}else{
				break;
			}
		}
		connecting = false;
	}
	
}
