/*
 * Process-wide application object that initializes the Baidu map SDK at startup and records itself
 * in a static field, so other code can reach it through getInstance. offLineMsg and onLineMsg post
 * messages 1 and 2 to a handler created in onCreate. For message 1 the handler opens the offline
 * dialog with a reconnecting notice; for message 2 it shows a toast and closes that dialog through
 * AppManager. openOfflineDialog reuses the same dialog activity with a signed-in-elsewhere notice,
 * and openMessageNoticeDialog opens a notice activity carrying a title and text. These calls start
 * activities from the application context, so every intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.vallelor.carwasher.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.vallelor.carwasher.bridge.activity.OfflineDialog;
import com.vallelor.carwasher.dialog.MessageNoticeDialog;
import com.vallelor.carwasher.utils.AppManager;

public class CarWasherClientApplication extends Application {

	/**
	 * 单例
	 */
	private static CarWasherClientApplication mInstance= null;

	public static Activity driverDetailsActivity = null;

	public static Activity lookDriverActivity = null;

	public static Activity menuActivity = null;

	public static Handler mapHandler = null;
	public static Handler listHandler = null;
	public static Handler LookmainHandler = null;
	public static Activity LookmainActivity = null;

	public boolean m_bKeyRight = true; // 界面对话框显示控制

	private MyHandler handler = null;

	/**
	 * 处理连接断开 / 恢复的消息
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 下线
				Intent it = new Intent(mInstance, OfflineDialog.class);
				it.putExtra("content", "与服务器断开连接，正在重连....");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				break;

			case 2:
				Toast.makeText(mInstance, "连接成功",
						Toast.LENGTH_SHORT).show();
				// 关闭下线对话框
				AppManager.getAppManager().finishActivity(OfflineDialog.class);
			
				break;
			default:
				break;
			}

		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//百度地图的初始化
		SDKInitializer.initialize(this);

		// Built here on the main thread, so its messages are handled on the UI thread even when
		// sent from a worker thread. Until this runs, offLineMsg drops its message through its
		// null check.
		handler = new MyHandler();
		
		mInstance= this;
	}
	
	/**
	 * 单例
	 */
	public static CarWasherClientApplication getInstance () {
		if (mInstance == null)
			mInstance = new CarWasherClientApplication();
		return mInstance;
	}

	public void release() {
	}
	
	public void offLineMsg() {
		if(handler != null){
			handler.sendEmptyMessage(1);
		}
	}

	public void onLineMsg() {
		handler.sendEmptyMessage(2);
	}
	/**
	 * 弹窗消息提醒
	 * @param msg
	 * @param content
	 */
	public void openMessageNoticeDialog(String msg,String content){
		Intent it=new Intent(mInstance,MessageNoticeDialog.class);
		it.putExtra("msg", msg);
		it.putExtra("content", content);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
	/**
	 * 发送全局广播消息
	 * @param it
	 */
	public void sendBroadcastReceiver(Intent it){
		sendBroadcast(it);
	}
	/**
	 * 异地登录下线提醒
	 */
	public void openOfflineDialog(){
		Intent it = new Intent(this, OfflineDialog.class);
		it.putExtra("content", "您的帐号在另一地点登录，被迫下线！");
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
}
