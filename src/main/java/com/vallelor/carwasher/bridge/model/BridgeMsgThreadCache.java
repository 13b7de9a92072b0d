/*
 * Holds one BridgeMsgThread per user key in a synchronized map shared by the sending, heartbeat
 * and receiving code. removeCache stops one thread by clearing its flag and closing its socket,
 * which breaks its blocked read. removeAllThreadSocketCaches closes every socket before clearing
 * the map, while removeAllCache only drops the entries and leaves the sockets open.
 */
package com.vallelor.carwasher.bridge.model;

import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * BridgeMsgThreadCache 软件连接到服务器的Socket线程 管理的缓存
 */
public class BridgeMsgThreadCache {

	private static Map<String, BridgeMsgThread> msg_cache = Collections.synchronizedMap(new HashMap<String, BridgeMsgThread>());
	
	public static void add(String uname, BridgeMsgThread msg_thread){
		// put replaces any thread already stored for uname without closing its socket; call
		// removeCache first if the old connection must end.
		msg_cache.put(uname, msg_thread);
	}
	
	public static BridgeMsgThread get(String uname){
		return msg_cache.get(uname);	
	}
	
	public static Map<String, BridgeMsgThread> getCache(){
		return msg_cache;
	}
	
	//指定key进行删除
	public static void removeCache(String key){
		BridgeMsgThread t = msg_cache.remove(key);
		if(t!=null){
			try {
				Socket s = t.getS();
				t.setFlag(false);
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	//清空整个缓存容器
	public static void removeAllCache(){
		msg_cache.clear();
	}
	
	public static void removeAllThreadSocketCaches(){
		//这里需要将每个线程中的socket都关闭后再清除整个容器
		Iterator<Map.Entry<String, BridgeMsgThread>> msg_cache_iterator = msg_cache.entrySet().iterator();
		while(msg_cache_iterator.hasNext()){
			Map.Entry<String, BridgeMsgThread> entry = msg_cache_iterator.next();
			BridgeMsgThread msg_cache_value = entry.getValue();
			//关闭线程中的Socket
			if(msg_cache_value!=null){
				try {
					Socket msg_cache_s = msg_cache_value.getS();
					if(msg_cache_s!=null){
						msg_cache_s.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//清空整个缓存容器
		msg_cache.clear();
	}
}
