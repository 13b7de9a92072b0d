/*
 * Static registry from account to its reader thread, with every method synchronized on the class
 * so adds, lookups and teardown never interleave. removeCache and removeAllCache clear each
 * thread's flag before closing its socket; the blocked read then throws, and the thread sees the
 * flag already false, so it does not remove the entry a second time. Putting a duplicate account
 * replaces the old thread without stopping it.
 */
package com.vallelor.carwasher.model;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 洗车客户端对应服务器端的连接管理类
 * 
 * 
 */
public class ManageCarWasherConServer {
	// 按账号存放与服务器端通信的线程
	private static HashMap<String, CarWasherConServerThread> hm = new HashMap<String, CarWasherConServerThread>();

	public static synchronized void addCarWasherConServerThread(String account, CarWasherConServerThread ccst) {
		hm.put(account, ccst);
	}

	/**
	 * A null or unknown key removes nothing and closes nothing.
	 */
	public static synchronized void removeCache(String key) {
		CarWasherConServerThread t = hm.remove(key);
		if (t != null) {
			try {
				Socket s = t.getSocket();
				t.setFlag(false);
				if (s != null) {
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized void removeAllCache() {
		Iterator<Map.Entry<String, CarWasherConServerThread>> hm_iterator = hm.entrySet().iterator();

		while (hm_iterator.hasNext()) {

			Map.Entry<String, CarWasherConServerThread> entry = hm_iterator.next();
			CarWasherConServerThread hm_value = entry.getValue();
			if (hm_value != null) {
				try {
					hm_value.setFlag(false);
					Socket hm_s = hm_value.getSocket();
					if (hm_s != null) {
						hm_s.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared in one step after every thread has been stopped, rather than by removing entries
		// during iteration.
		hm.clear();
	}
	public static synchronized CarWasherConServerThread getClientConServerThread(String account) {
		return hm.get(account);
	}
}
