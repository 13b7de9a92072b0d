/*
 * Handles a broadcast that carries a numeric "msgid" and a serialized CarWashOrder. For each known
 * id it plays a sound and vibration notice, asks whichever screen handler is non-null to reload,
 * and opens an app-wide notice dialog with a code. For most ids it also stores the order's message
 * bean in the local "carwash_news_message" table and then broadcasts "new_message" so the message
 * list reloads. Every call resets the fields first, because notice() and insertMessage() read
 * them. An id matching no case only runs that setup.
 */
package com.vallelor.carwasher.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.activity.CarWashHistoryListActivity;
import com.vallelor.carwasher.activity.CarWasherListActivity;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bean.CarWashNewsBean;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.sql.WashClientDbHelper;

/**
 * 类名称：MsgReceiver 
 *客户端消息接收处理广播
 */
public class MsgReceiver extends BroadcastReceiver {

	private NotificationManager manager;
	private CarWashOrder carWashOrder;
	private WashClientDbHelper washClientDbHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The default 0 matches no case, so an intent without "msgid" changes nothing beyond the
		// field setup.
		int id = intent.getIntExtra("msgid",0);
		carWashOrder = (CarWashOrder) intent.getSerializableExtra("carWashOrder");
		// These must be assigned before the switch, because notice() reads manager and
		// insertMessage() reads washClientDbHelper.
		manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		washClientDbHelper=new WashClientDbHelper(context);
		switch (id) {
		case 19: // 在线预约洗车订单处理 
			notice();//震动、声音提示
			// The else-if chain notifies only the first non-null target. For example, with the
			// list handler null and the history handler set, only the history screen gets what=5
			// together with the order object.
			if (CarWasherListActivity.carWasherTabListHandler != null) {//订单处理成功后刷新相应数据界面
				CarWasherListActivity.carWasherTabListHandler.sendEmptyMessage(3);
			} else if (CarWasherListActivity.carWasherTabListHandler == null&& CarWashHistoryListActivity.mHandler != null) {
				Message message = Message.obtain();
				message.what = 5;
				message.obj = carWashOrder;
				CarWashHistoryListActivity.mHandler.sendMessage(message);
			}else if(CarWasherListActivity.carWasherTabListHandler==null&&CarWashHistoryListActivity.mHandler==null&&MenuActivity.handler!=null){
				Message msg = Message.obtain();
				msg.what = 8;
				msg.obj=MenuActivity.TAG_WASHCAR;
				MenuActivity.handler.sendMessage(msg);
			}
			// Status 2 selects dialog code "38" and any other status selects "32"; both branches
			// then store the message and broadcast the same way.
			int washcar_type=carWashOrder.getCar_wash_status();//获取订单所属状态
			if(washcar_type==2){
				CarWasherClientApplication.getInstance().openMessageNoticeDialog("38","");
				CarWashNewsBean carWashNewsBean=carWashOrder.getCarWashNewsBean();//消息通知bean
				insertMessage(carWashNewsBean);//消息通知插入本地
				sendBroadcast(context);//消息通知列表广播刷新命令
			}else{
				CarWasherClientApplication.getInstance().openMessageNoticeDialog("32","");
				CarWashNewsBean carWashNewsBean=carWashOrder.getCarWashNewsBean();//消息通知bean
				insertMessage(carWashNewsBean);//消息通知插入本地
				sendBroadcast(context);//消息通知列表广播刷新命令
			}
			
			break;
		case 20: // 预约洗车单执行扣费处理
			notice();
			if (CarWasherListActivity.carWasherTabListHandler != null) {//订单处理成功后刷新相应数据界面
				CarWasherListActivity.carWasherTabListHandler.sendEmptyMessage(2);
			}
			CarWasherClientApplication.getInstance().openMessageNoticeDialog("30","");
			break;
		case 21: // 取消洗车订单
			// This case plays no sound, shows no dialog and stores nothing; it only refreshes the
			// list screen if that screen is active.
			if (CarWasherListActivity.carWasherTabListHandler != null) {//订单处理成功后刷新相应数据界面
				CarWasherListActivity.carWasherTabListHandler.sendEmptyMessage(2);
			}
			break;
		case 27: // 完成洗车订单处理（服务已完成）
			notice();
			CarWasherClientApplication.getInstance().openMessageNoticeDialog("33","");
			CarWashNewsBean carWashNewsBean2=carWashOrder.getCarWashNewsBean();//消息通知bean
			insertMessage(carWashNewsBean2);//消息通知插入本地
			sendBroadcast(context);//发送消息通知列表广播刷新命令
			break;
		case 31://接受自助洗车订单
			notice();
			CarWasherClientApplication.getInstance().openMessageNoticeDialog("31","");
			CarWashNewsBean carWashNewsBean3=carWashOrder.getCarWashNewsBean();//消息通知bean
			insertMessage(carWashNewsBean3);//消息通知插入本地
			sendBroadcast(context);//发送消息通知列表广播刷新命令
			break;
		case 28://接受自助洗车多人订单
			notice();//震动、声音提示
			// This case skips the list handler: it tries the history screen first, then falls back
			// to the menu.
			if (CarWashHistoryListActivity.mHandler != null) {
				Message message = Message.obtain();
				message.what = 8;
				message.obj = carWashOrder;
				CarWashHistoryListActivity.mHandler.sendMessage(message);
			}else if(MenuActivity.handler!=null){
				Message msg = Message.obtain();
				msg.what = 8;
				msg.obj=MenuActivity.TAG_WASHCAR;
				MenuActivity.handler.sendMessage(msg);
			}
			CarWasherClientApplication.getInstance().openMessageNoticeDialog("34","");
			CarWashNewsBean carWashNewsBean1=carWashOrder.getCarWashNewsBean();//消息通知bean
			insertMessage(carWashNewsBean1);//消息通知插入本地
			sendBroadcast(context);//发送消息通知列表广播刷新命令
			
			break;
		case 30://商家或者平台发送推送的消息
			// The bean comes from the separate "carWashNewsBean" extra, not from the order, and
			// its content is passed as the dialog's second argument.
			CarWashNewsBean carWashNewsBean4=(CarWashNewsBean)intent.getSerializableExtra("carWashNewsBean");
			insertMessage(carWashNewsBean4);//消息通知插入本地
			sendBroadcast(context);//发送消息通知列表广播刷新命令
			notice();
			CarWasherClientApplication.getInstance().openMessageNoticeDialog("35",carWashNewsBean4.getMsg_content());
			break;
		}
		
		
		
	}

	
	/**
	 * 方法描述：声音、震动通知
	 */
	private void notice() {
		// Notification id 1 is reused on every call, so a newer notice replaces the previous one.
		Notification notification = new Notification();
		notification.icon = R.drawable.launcher;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		// The array holds alternating wait and vibrate durations in milliseconds.
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		notification.audioStreamType = -1;
		manager.notify(1, notification);
	}
	
	/**
	 * 方法描述:消息通知单独插入数据库处理
	 */
	private void insertMessage(CarWashNewsBean carWashNewsBean){
		// Copies the bean's fields into the column names of the local table. Both cus_delete and
		// flag always start at 0 for a newly received message.
		ContentValues values = new ContentValues();
		values.put("msg_id", carWashNewsBean.getId());
		values.put("msg_type", carWashNewsBean.getMsg_type());
		values.put("msg_title", carWashNewsBean.getMsg_title());
		values.put("msg_content", carWashNewsBean.getMsg_content());
		values.put("receiver_id", carWashNewsBean.getReceiver_id());
		
		// Dates are stored as epoch-millisecond strings; for example, getTime() returning 1000 is
		// stored as "1000".
		values.put("valid_start",carWashNewsBean.getValid_start().getTime()+"");
		values.put("valid_end",carWashNewsBean.getValid_end().getTime()+"");
		values.put("create_time",carWashNewsBean.getCreate_time().getTime()+"");
		
		values.put("order_id", carWashNewsBean.getOrder_id());
		values.put("opreate_type", carWashNewsBean.getOpreate_type());
		values.put("cus_delete", 0);
		values.put("flag", 0);
		washClientDbHelper.insert("carwash_news_message", values);
	}
	
	/**
	 * 方法描述:发广播消息通知列表刷新
	 */
	private void sendBroadcast(Context context){
		// The intent carries no extras, so listeners must reload the messages from the database.
		Intent i=new Intent("new_message");
		context.sendBroadcast(i);
	}
}
