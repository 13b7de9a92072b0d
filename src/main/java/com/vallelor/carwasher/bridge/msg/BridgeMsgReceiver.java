/*
 * Receives broadcasts and uses the int extra "msgid" to choose how each payload is handled,
 * passing it to the static Handler of a screen and often posting a status-bar notification. Push
 * messages go to DriverDetails: while that screen is recorded as open, its Handler gets them
 * flagged NO_PROMPT_MSG_BROADCAST and only a bare notification is posted; otherwise notic sends
 * them and posts a notification whose tap target depends on the type. System messages are first
 * stored in the local system_message table through Dao, then announced.
 */
package com.vallelor.carwasher.bridge.msg;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.activity.CarWashNewsActivity;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bridge.activity.BespeakListActivity;
import com.vallelor.carwasher.bridge.activity.DriverDetails;
import com.vallelor.carwasher.bridge.activity.LeaseListActivity;
import com.vallelor.carwasher.bridge.activity.LookDriverActivity;
import com.vallelor.carwasher.bridge.sql.Dao;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.utils.ExitClass;

import java.util.ArrayList;

import org.valleLor.server.common.IntentBean;
import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.YQMessage;

/**
 * 获取监听服务返回的信息
 */
public class BridgeMsgReceiver  extends BroadcastReceiver{

	/**
	 * 把消息发给handler，并按消息类型弹出通知
	 */
	public void notic(Context context,Message message,YQMessage mes,Handler handler){
		handler.sendMessage(message);

		String type = mes.getType();
	
		NotificationManager mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
			
		notification.icon = R.drawable.launcher;
	
			notification.tickerText = "新消息";

		notification.defaults = Notification.DEFAULT_SOUND;
		
		// -1 is Notification.STREAM_DEFAULT, so the sound plays on the default stream.
		notification.audioStreamType= -1;

		//设置通知去处
		Intent intent = null;
		/**
		 * 如果是预约
		 */
		if(Constants.driver_bespeak_again.equals(type)||Constants.driver_accept_bespeak.equals(type)||Constants.driver_bespeak_delete.equals(type)){
			intent = new Intent(context,BespeakListActivity.class);
			
		}
		
		/**
		 * 如果是接取或是拒绝 跳转至 我取的或拒绝的界面
		 */
		else if(Constants.driver_accept_lease.equals(type)||Constants.driver_lease_confirmation.equals(type)){
			intent = new Intent(context,LeaseListActivity.class);
		}else{
			intent = new Intent(context,MenuActivity.class);
		}
		
		Bundle b = new Bundle();

		//把类型传给跳转的界面
		b.putString("type", type);

		intent.putExtras(b);
		
		// Each open BespeakListActivity or LeaseListActivity tracked by ExitClass is finished here
		// for every message type, not only for the types that route to those screens.
		ArrayList<Activity> activities = ExitClass.getInstance().getActivities();

		for(Activity atemp:activities){
			if(atemp instanceof BespeakListActivity){
				atemp.finish();
			}
			
			if(atemp instanceof LeaseListActivity){
				atemp.finish();
			}
		}
		
		/**
		 * 根据需要点击之后 随即销毁
		 */
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		notification.setLatestEventInfo(context, "新消息",mes.getContent(), contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		// Id 1 is shared with the bare notification in onReceive, so each new push notice replaces
		// the previous one instead of stacking.
		mManager.notify(1, notification);
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "msgid" reads as 0, which matches no case, so the broadcast is ignored.
		int msgId = intent.getIntExtra("msgid", 0);
		switch (msgId){   
			/**
			 * 发送过来的单独消息  用于控制显示
			 */
			case Constants.PUSH_MSG_ID:
				YQMessage mes = (YQMessage)intent.getSerializableExtra("message");
			
				Message message = Message.obtain();
				message.obj = mes;
				message.what = Constants.NOTCE_MSG_BROADCAST;
				//首先判断此界面是否存在，即是否开启
				if (CarWasherClientApplication.driverDetailsActivity != null && 
						!CarWasherClientApplication.driverDetailsActivity.equals("")) {
					//告诉广播此界面已经开启，不显示通知，但是依旧需要更新此界面信息
					message.arg1 = Constants.NO_PROMPT_MSG_BROADCAST;
					DriverDetails.mHandler.sendMessage(message);
					// This notification sets no icon, text or intent and carries only the sound,
					// which is left off for DISTANCE ("14") messages.
					NotificationManager mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			        Notification notification = new Notification();
			        if(!Constants.DISTANCE.equals(mes.getType())){
			        	notification.defaults = Notification.DEFAULT_SOUND;
			        }
			        notification.audioStreamType= -1;
			        notification.flags |= Notification.FLAG_AUTO_CANCEL; 
			        mManager.notify(1, notification);
			        // Breaking here keeps the notic path below from running while the details
			        // screen is open.
			        break;
				}
				/**
				 * 如果是在是抢接状态，接到消息直接显示。并需要刷新页面
				 */
				if(DriverDetails.mHandler != null){
					// On this path arg1 stays 0, so the message is not flagged as no-prompt. If
					// there is no DriverDetails Handler, nothing is sent or shown.
					notic(context, message, mes, DriverDetails.mHandler);
				}				
				break;
			/**
			 * 车主消息列表
			 */
			case Constants.DRIVER_PUSH_MSG_ID:
				// Driver message lists are forwarded only while the details screen is open, and
				// they never raise a notification.
				ArrayList<IntentBean> meses = intent.getParcelableArrayListExtra("message");
				Message messaged = Message.obtain();
				messaged.obj = meses;
				messaged.what = Constants.DRIVER_PUSH_MSG_ID;
				if (CarWasherClientApplication.driverDetailsActivity != null && 
						!CarWasherClientApplication.driverDetailsActivity.equals("")) {
					messaged.arg1 = Constants.NO_PROMPT_MSG_BROADCAST;
					DriverDetails.mHandler.sendMessage(messaged);
				}
				break;
			case 3:
				ArrayList<IntentBean> mest = intent.getParcelableArrayListExtra("message");
				// The message is obtained from lookDriverHandler before the open check, so that
				// Handler must be set even when the screen is closed. Here what is 2.
				Message mge = LookDriverActivity.lookDriverHandler.obtainMessage();
				mge.obj = mest;
				mge.what = 2;
				if (CarWasherClientApplication.lookDriverActivity != null && 
						!CarWasherClientApplication.lookDriverActivity.equals("")) {
					mge.arg1 = Constants.NO_PROMPT_MSG_BROADCAST;
					LookDriverActivity.lookDriverHandler.sendMessage(mge);
				}
				break;
			/**
			 * 离线消息，菜单界面开启时转给菜单界面并弹出通知
			 */
			case Constants.off_linmes_mes:
				YQMessage mesttemp = (YQMessage)intent.getSerializableExtra("message");
				Message meseg = MenuActivity.handler.obtainMessage();
				meseg.obj = mesttemp;
				meseg.what = Constants.NOTCE_MSG_BROADCAST;
				if (CarWasherClientApplication.menuActivity != null && 
						!CarWasherClientApplication.menuActivity.equals("")) {
					meseg.arg1 = Constants.NO_PROMPT_MSG_BROADCAST;
					// arg1 is set to NO_PROMPT_MSG_BROADCAST, but notic still posts a
					// notification. When the menu screen is not open, nothing is sent.
					notic(context, meseg, mesttemp, MenuActivity.handler);
				}
				break;
			/**
			 * 系统通知
			 */
			case Constants.system_message:
				// System messages use the extra key "msg", not "message".
				SystemMessage sys_msg = (SystemMessage)intent.getSerializableExtra("msg");
				Dao dao = new Dao(context);
				
				ContentValues cv = new ContentValues();
				
				cv.put("msg_id", sys_msg.getId());
				cv.put("msg_type", sys_msg.getMes_type());
				cv.put("msg_title",sys_msg.getMes_title());
				cv.put("msg_content", sys_msg.getMes_content());
				// Each time field is stored as its getTime() value written as a decimal string,
				// which fits the varchar columns.
				cv.put("valid_start", sys_msg.getValid_start().getTime()+"");
				cv.put("valid_end", sys_msg.getValid_end().getTime()+"");
				cv.put("create_time", sys_msg.getCreate_time().getTime()+"");
				cv.put("update_time", sys_msg.getUpdate_time().getTime()+"");
				cv.put("flag", 1);
				
				dao.insert("system_message", cv);
				// insert has already closed its database; cleanup closes it again and clears the
				// Dao's field.
				dao.cleanup();
				
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		        Notification notification = new Notification();
		        notification.icon = R.drawable.launcher;
		        
		        notification.defaults = Notification.DEFAULT_SOUND;
		        notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		        Intent it = new Intent(context,CarWashNewsActivity.class);
		        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT);
		        notification.setLatestEventInfo(context, sys_msg.getMes_title(), sys_msg.getMes_content(), pendingIntent);
		        // Id 18 keeps system notices apart from the id 1 push notices; each new system
		        // notice replaces the last one.
		        manager.notify(18, notification);
				break;
		}
	}
}
