/*
 * Shows the driver picked elsewhere in the app and runs the whole request flow with that driver:
 * sending the order, waiting for a reply, recording the accepted order and offering a rating once
 * it is finished. A send starts three timers: a background thread that posts the order after a
 * short delay, a 60-second countdown in a progress dialog, and a 60-second message from
 * ChildThread that reports no answer. Replies from the driver arrive at the static mHandler
 * (MyHandler), which changes the buttons, the dialogs and the local customer_order table. While a
 * request is pending, the static backflag stays false and the back key is swallowed.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.app.CarWasherClientApplication;
import com.vallelor.carwasher.bridge.common.AudioRecordManager;
import com.vallelor.carwasher.bridge.dialog.CustomDialogActivity;
import com.vallelor.carwasher.bridge.dialog.SendRequestDialogActivity;
import com.vallelor.carwasher.bridge.model.SendMessage;
import com.vallelor.carwasher.bridge.sql.Dao;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.bridge.utils.GeoUtils;
import com.vallelor.carwasher.bridge.utils.HubObject;
import com.vallelor.carwasher.common.AsyncImageLoader;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.DialogUtils;
import com.vallelor.carwasher.utils.ExitClass;
import com.vallelor.carwasher.utils.SystemTime;

import java.util.List;

import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.DriverBean;
import org.valleLor.server.common.YQMessage;

@SuppressLint("HandlerLeak")
public class DriverDetails extends BaseActivity{

	public Button mCallDriverBtn;
	/**
	 * Static, so this button is one shared value across instances; its enabled state doubles as
	 * the marker for a pending request (disabled while one is outstanding).
	 */
	public static Button mSendRequestBtn;
	public Button mHangupRequestBtn;
	/**
	 * False while a request is pending; the three key overrides below swallow BACK until a reply,
	 * a cancel or a dialog sets it back to true.
	 */
	public static boolean backflag = true;
	private Handler mChildHandler;
	/**
	 * Assigned in onCreate and cleared in onDestroy; threads post to it, so a null value means the
	 * screen is gone.
	 */
	public static Handler mHandler = null;
	
	private ProgressDialog progressDialog;
	private static final int PROGRESS_DIALOG = 0;
	private ProgressThread progressThread;
	
	private YQMessage mes;
	private TextView realnameView;
	private TextView qrcodeView;
	private TextView ageView;
	private String mStartPositationStr;
	private String mEndPositationStr;
	private String mPhoneNum;
	private String carNum;
	private String cusName;
	
	private DriverBean mDriverBean;
	
	private TextView mClientPositationTv;
	private TextView mDriverPositationTv;
	private TextView mApartMeterTv;
	private TextView mRompt_informationTv;
	private TextView calldriverphone;
	private Button confirmsweepBtn;
	
	private Dao mDao;
	/**
	 * Set once the driver has submitted the order; after that, the hang-up button only tells the
	 * user to phone the driver.
	 */
	private boolean mHangupRequestflag = false;
	
	List<AppraisalBean> content = null;
	/**
	 * Cleared when a request is sent and set by an accept or refuse reply; the delayed "no answer"
	 * message checks it.
	 */
	public boolean flag = false;
	private volatile CheckSpeakTimeOut speakTimeOut; // 当前这次录音的计时
	/**
	 * Cleared by the result of the custom dialog so that a running TimeoutCheck loop stops;
	 * TimeoutCheck sets it back to true when it ends.
	 */
	private boolean isCheck = true;
	
	public AlertDialog.Builder mDlerDialog;
	private String driver_phone;
	private String realname;
	private String qrcode;
	private ImageView driverImageView;
	private AsyncImageLoader asyncImageLoader;
	public static final int ALERT_DLG_PROGRESS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_driver_details);
		CarWasherClientApplication.driverDetailsActivity = this;
		mContext = this;
		mDao = new Dao(mContext);
		// initDatas must run first because it binds mSendRequestBtn and the other widgets that
		// later code uses.
		initDatas();
		realnameView =(TextView)this.findViewById(R.id.real_name);
		qrcodeView =(TextView)this.findViewById(R.id.qrcode);
		ageView =(TextView)this.findViewById(R.id.ageView);
		driverImageView = (ImageView) findViewById(R.id.driver_image);
		// The child thread creates mChildHandler on its own looper, so that field may still be
		// null just after this call; the senders check it for null.
		new ChildThread().start();
		mHandler = new MyHandler();
		mDriverBean = HubObject.getInstance().getDriverBean();
		asyncImageLoader = new AsyncImageLoader();
		
		// The driver bean can be absent, in which case the labels keep their layout defaults and
		// realname and qrcode stay null.
		if (mDriverBean != null) {
			realnameView.setText(mDriverBean.getRealname());
			qrcodeView.setText(mDriverBean.getDrivercode());
			ageView.setText(mDriverBean.getAge()+"");
			String imageText = mDriverBean.getImageText();
			if (imageText != null) {
				loadImage(imageText, driverImageView);
			}
			realname = mDriverBean.getName();
			qrcode = mDriverBean.getQrcode();
		}
	}

	private void initDatas(){
		mSendRequestBtn = (Button)this.findViewById(R.id.sendRequestBtn);
		mSendRequestBtn.setOnClickListener(this);
		mHangupRequestBtn = (Button)this.findViewById(R.id.hangupRequestBtn);
		mHangupRequestBtn.setOnClickListener(this);

		mClientPositationTv = (TextView)this.findViewById(R.id.client_positation);
		mDriverPositationTv = (TextView)this.findViewById(R.id.driver_positation);
		mApartMeterTv = (TextView)this.findViewById(R.id.apart_meter);
		mRompt_informationTv = (TextView)this.findViewById(R.id.rompt_information);
		confirmsweepBtn = (Button) findViewById(R.id.confirm_sweep);
		confirmsweepBtn.setOnClickListener(this);
		
		mCallDriverBtn = (Button)this.findViewById(R.id.calldriverBtn);
		mCallDriverBtn.setOnClickListener(this);
		
		calldriverphone = (TextView) findViewById(R.id.calldriverphone);
	}
	
	@SuppressWarnings("unused")
	private void getOfflineDialog() {
		mSendRequestBtn.setEnabled(true);
		new AlertDialog.Builder(this).setTitle("提示").setMessage("对不起,目标已下线！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DriverDetails.this.finish();
			}
		}).show();
		backflag = true;
	}
	
	/**
	 * Marks the local order row as finished (status 2, after the status 1 written on submit),
	 * unlocks the screen and offers either exit or the comments screen.
	 */
	private void getFinishedDialog(String order_id) {
		ContentValues values = new ContentValues();
		values.put("status", 2);
		mDao.update("customer_order", values, "order_no=?", new String[]{order_id});
		if (mDao != null) {
			mDao.cleanup();
		}
		mSendRequestBtn.setEnabled(true);
		backflag = true;
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle("通知").setMessage("谢谢您的使用，代驾过程已完成，欢迎对此次代驾过程进行评价！")
		.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
		}})
		.setNeutralButton("评论", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				 intent.putExtra("diver_id", mes.getSenderId());
				 intent.putExtra("order_no", mes.getOrderId());
				 intent.setClass(DriverDetails.this,CommentsActivity.class);
				 startActivity(intent);
				 finish();
			}
		})
		.create();
		alertDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Constants.CUSTOM_DIALOG_ID) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Any type other than "ok" counts as an abort; the send button is re-enabled
					// only when the dialog reports isSendOk.
					if (!bundle.getString("type").equals("ok")) {
						boolean isSendOk = bundle.getBoolean("isSendOk");
						if (isSendOk) {
							mSendRequestBtn.setEnabled(true);
						}
						backflag = true;
						progressDialog = null;
						isCheck = false;
					}else {
						// On "ok" the filled-in trip details are kept in fields, and the
						// confirmation is sent with them; clearing isCheck stops the five-minute
						// fill-in timer.
						mStartPositationStr = bundle.getString("startposition");
						mEndPositationStr = bundle.getString("endposition");
						mPhoneNum = bundle.getString("phonenum");
						carNum = bundle.getString("carNum");
						cusName = bundle.getString("cusName");
						SendMessage.sendMes(realname, "sendOrder", Constants.cust_send_order_yes,mStartPositationStr,
								mEndPositationStr, mPhoneNum, qrcode,carNum,cusName);
						isCheck = false;
					}
				}
			}
		}else if (resultCode==Constants.SendRequestDialogActivity_dialogsendBtn) {
			mSendRequestBtn.setEnabled(false);
			flag = false;
			if (mChildHandler != null) {
				Message childMsg = mChildHandler.obtainMessage();
				childMsg.obj = " says Hello";
				childMsg.what = 1;
				mChildHandler.sendMessage(childMsg);
			}
			// sendTag keeps the order thread's loop alive until it has posted once.
			sendTag=true;
			backflag = false;
			mHangupRequestBtn.setEnabled(false);
			// What 4 re-enables hang-up after 6 s, which is one second after the 5-second delay
			// before the order thread normally sends.
			DriverDetails.mHandler
					.sendEmptyMessageDelayed(4,
							6 * 1000);
			startSendOrderThread();
			showDialog(PROGRESS_DIALOG);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendRequestBtn:
			getSendRequestBtnListener();
			break;
		case R.id.hangupRequestBtn:
			getResetDriverBtnListener();
			break;
		case R.id.calldriverBtn:
			getCallDriverBtnListener();
			break;
		case R.id.confirm_sweep:
			getConfirmSweepBtnListener();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the driver again from the shared hub so the latest mobile number is dialled directly
	 * with ACTION_CALL.
	 */
	private void getCallDriverBtnListener() {
		mDriverBean = HubObject.getInstance().getDriverBean();
		driver_phone = mDriverBean.getMobile();
		Log.v("driver_phone", driver_phone);
		Uri uri = Uri.parse("tel:"+driver_phone);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}

	/**
	 * Acts only while a request is pending, that is while the send button is disabled; otherwise
	 * the tap does nothing.
	 */
	private void getResetDriverBtnListener() {
		if (!mSendRequestBtn.isEnabled()) {
			if (mHangupRequestflag == true) {
				Toast.makeText(this, "请拨打代驾员电话，与其说明", Toast.LENGTH_SHORT).show();
			}else {
				// Confirming unlocks the screen at once and sends a hang-up message; the call
				// button and the trip texts are cleared only if that send reports success.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setIcon(R.drawable.ic_small_logo);
				String msg = "确定要挂断请求吗?";
				builder.setMessage(msg);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSendRequestBtn.setEnabled(true);
						backflag = true;
						boolean sendOk = SendMessage.sendMes(realname, realname
								+ ",取消代驾", Constants.cust_hangUpRequest, "", "", "", "", "");
						if (sendOk) {
							mCallDriverBtn.setVisibility(View.GONE);
							calldriverphone.setVisibility(View.GONE);
							mClientPositationTv.setText("");
							mDriverPositationTv.setText("");
							mApartMeterTv.setText("");
						}
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		}
	}

	/**
	 * Opens the send-request dialog; its send result comes back through onActivityResult.
	 */
	private void getSendRequestBtnListener() {
		Intent intent = new Intent(this, SendRequestDialogActivity.class);
		startActivityForResult(intent, 1);
	}
	private void getSendRequestBtnListeners() {
		AudioRecordManager.getInstance().deleteAmr();
        LayoutInflater factory = getLayoutInflater();//提示框
        View view = factory.inflate(R.layout.vallelor_request_dialog, null);
        Button btn_record =(Button)view.findViewById(R.id.btn_record);
        Button btn_play =(Button)view.findViewById(R.id.btn_play);
        final TextView time_out = (TextView)view.findViewById(R.id.time_out);
        
		btn_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// 用户按下时，开始录音
				if (action == MotionEvent.ACTION_DOWN) {
					AudioRecordManager.getInstance()
							.startRecord();
					isSpeaking = true;
					//开启子线程检测倒计时
					speakTimeOut = new CheckSpeakTimeOut(time_out);
					new Thread(speakTimeOut).start();
				} else if (action == MotionEvent.ACTION_UP) {
					if (isSpeaking) {
						AudioRecordManager.getInstance()
								.stopRecord();
						isSpeaking = false;
					}
				}
				return false;
			}
		});
		btn_play.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AudioRecordManager.getInstance().startPlay();
			}
		});
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
		builder.setIcon(R.drawable.ic_small_logo);
        builder.setView(view);
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	mSendRequestBtn.setEnabled(false);
				flag = false;
				if (mChildHandler != null) {
					Message childMsg = mChildHandler.obtainMessage();
					childMsg.obj = " says Hello";
					childMsg.what = 1;
					mChildHandler.sendMessage(childMsg);
				}
				sendTag=true;
				backflag = false;
				mHangupRequestBtn.setEnabled(false);
				DriverDetails.mHandler
						.sendEmptyMessageDelayed(4,
								6 * 1000);
				startSendOrderThread();
				showDialog(PROGRESS_DIALOG);
            }
        });
		builder.setNegativeButton("取消", null);
        builder.create().show();
	}
	
	/**
	 * Set before the order thread starts and cleared by it after one send; the thread loops only
	 * while this is true.
	 */
	private boolean	sendTag;
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressThread = new ProgressThread(handler);
				progressThread.start();
				return progressDialog;
			default:
			return null;
		}
	}
	
	/**
	 * Runs on the main thread once per countdown tick and writes the remaining seconds into the
	 * progress dialog.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int waitTime = msg.getData().getInt("waitTime");
			String msg1 = "等待代驾员(等待时间" + waitTime + "秒)...";
			progressDialog.setMessage(msg1);
			// The thread posts 60, 59, … 0, one value per second, so the value 0 arrives after
			// about 60 s and closes the dialog and stops the thread; removeDialog makes the next
			// showDialog build a new dialog and thread.
			if (waitTime <= 0) {
				try{
				dismissDialog(PROGRESS_DIALOG);
					progressThread.setState(ProgressThread.STATE_DONE);
					removeDialog(PROGRESS_DIALOG);
				}catch(Exception e){
				e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Countdown worker: mState is its only stop signal, set from the main thread through setState.
	 */
	private class ProgressThread extends Thread {
		Handler mPHandler;
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		int mState;
		int waitTime;

		ProgressThread(Handler h) {
			mPHandler = h;
		}
		@Override
		public void run() {
			// Each run restarts from 60 seconds; the value is posted before the sleep and
			// decremented after it.
			mState = STATE_RUNNING;
			waitTime = 60;
			while (mState == STATE_RUNNING) {
				Message msg = mPHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("waitTime", waitTime);
				msg.setData(b);
				mPHandler.sendMessage(msg);
				// Sleep 1 seconds, could use wait/notify
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e("ERROR", "Thread Interrupted");
				}
				waitTime--;
			}
		}

		public void setState(int state) {
			mState = state;
		}
	};
	/**
	 * Posts the new-order message once from a background thread, so the sleep never blocks the UI.
	 */
	public void startSendOrderThread() {
			new Thread() {
				public void run() {
					while (sendTag) {
						try {
							// Waits 5 s before sending unless MenuActivity.myInfoType is "2", in
							// which case the order goes out at once.
							if(!"2".equals(MenuActivity.myInfoType))
							{
							sleep(5000);
							}
							// If the activity has been destroyed during the wait, the loop exits
							// without sending.
							if(!isDestroy){
							SendMessage.sendMes(realname,
									"新客户请求！", Constants.cust_sendOrder, mStartPositationStr,
									mEndPositationStr, mPhoneNum, qrcode,carNum);
							sendTag=false;
							}else{
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}.start();
	}
	
	/**
	 * Looper thread whose handler turns the "request sent" message into a no-answer message 60
	 * seconds later.
	 */
	class ChildThread extends Thread {
		public void run() {
			setName("ChildThread");

			// Looper.prepare must come before the Handler is built on this thread, and Looper.loop
			// blocks until onDestroy quits the looper.
			Looper.prepare();

			mChildHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						if(mHandler!=null){
						// The sleep runs inside handleMessage, so it blocks only this thread's
						// queue, not the UI.
						sleep(60*1000);
						if(!isDestroy){
						Message toMain = Message.obtain();
						toMain.obj = "This is ";
						toMain.what = 3;
						mHandler.sendMessage(toMain);
						}}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};

			Looper.loop();
		}
	}
	
	private boolean isDestroy = false;
	private boolean isSpeaking = false;
	
	/**
	 * Not cancelable: the only way out is OK, which unlocks BACK, marks the screen destroyed so
	 * pending threads skip their sends, and closes it.
	 */
	public void checkAns() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setIcon(R.drawable.ic_small_logo);
		String msg = "抱歉，该代驾员忙碌，请选择其他代驾员，谢谢！";
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				backflag = true;
				isDestroy=true;
				DriverDetails.this.finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Opens the order form for the driver who accepted; its result uses Constants.CUSTOM_DIALOG_ID
	 * as both request and result code.
	 */
	private void getCustomDialog(String driverId) {
		Intent intent = new Intent();
		intent.putExtra("driverId", driverId);
		intent.setClass(mContext, CustomDialogActivity.class);
		startActivityForResult(intent, Constants.CUSTOM_DIALOG_ID);
	}
	
	/**
	 * Setting flag here stops the later no-answer message from showing a second dialog.
	 */
	private void getRefusedDialog() {
		mSendRequestBtn.setEnabled(true);
		flag = true;
		backflag = true;
		checkAns();
	}
	/**
	 * Re-enables send and BACK; OK closes the screen and sets isDestroy so background senders
	 * stop.
	 */
	private void getBusyDialog() {
		mSendRequestBtn.setEnabled(true);
		new AlertDialog.Builder(this).setTitle("提示").setMessage("对不起,你速度慢了,该代驾员已被别人聘用！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isDestroy=true;
				DriverDetails.this.finish();
			}
		}).show();
		backflag = true;
	}

	/**
	 * Main-thread dispatcher for everything posted to mHandler: timer messages by what code, and
	 * driver replies under NOTCE_MSG_BROADCAST.
	 */
	public class MyHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				AppUtils.netSettingDialog(mContext);
				break;
			// Fires 60 seconds after a request is sent. Sending clears flag and a type 22 or 23
			// reply sets it, so the busy dialog only appears when neither of those arrived first.
			case 3:   //未收到消息
				if (flag == false) {
					DriverDetails.this.checkAns();
					mSendRequestBtn.setEnabled(true);
				}
				DialogUtils.closeProgressDialog();
				break;
			// Posted 6 s after a send to re-enable the hang-up button.
			case 4:
				mHangupRequestBtn.setEnabled(true);
				break;
			// Sent by TimeoutCheck when the order form was not completed in time; it closes the
			// form activity and this screen.
			case 7:
				mSendRequestBtn.setEnabled(true);
				backflag = true;
				ExitClass.getInstance().removeActivity(CustomDialogActivity.class);
				Toast.makeText(DriverDetails.this, "填写信息超时", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// The message is kept in mes so that later dialogs can read its sender and order ids.
			case Constants.NOTCE_MSG_BROADCAST:
				mes = (YQMessage) msg.obj;
				// Accept: starts the form timeout, opens the form, marks the reply as received and
				// closes the countdown; the try block covers the case where no progress dialog
				// exists.
				if (Constants.driver_send_order_yes.equals(mes.getType())) {
					new TimeoutCheck().start();
					getCustomDialog(mes.getSender());
				    flag = true;
					try{
					dismissDialog(PROGRESS_DIALOG);
					progressThread.setState(ProgressThread.STATE_DONE);
					removeDialog(PROGRESS_DIALOG);
					}catch(Exception e){
						e.printStackTrace();
					}
				} else if (Constants.driver_send_order_no.equals(mes.getType())) {
					getRefusedDialog();
					try{
					dismissDialog(PROGRESS_DIALOG);
					progressThread.setState(ProgressThread.STATE_DONE);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if (Constants.driver_busy.equals(mes.getType())) {
					getBusyDialog();
					DialogUtils.closeProgressDialog();
				} else if (Constants.DISTANCE.equals(mes.getType())) {
					putDistance(Double.valueOf(mes.getLatitudeE6()), Double.valueOf(mes.getLongitudeE6()));
				} else if(Constants.loginOutTag.equals(mes.getType())){
					getOfflineDialog();
					DialogUtils.closeProgressDialog();
				}else if (Constants.driver_submit_order.equals(mes.getType())) {
					ContentValues values = new ContentValues();
					values.put("start_location", mes.getStartPosition());
					values.put("end_location", mes.getEndPosition());
					values.put("customer_id", mes.getReceiver());
					values.put("real_name", mes.getSender());
					values.put("order_time", SystemTime.geTime());
					values.put("status", 1);
					values.put("driver_qrcode", qrcode);
					values.put("phone_num", mPhoneNum);
					values.put("diver_id",mes.getSenderId());
					values.put("order_no",mes.getOrderId());
					values.put("carNum", mes.getCarNum());
					mDao.insert("customer_order", values);
					if (mDao != null) {
						mDao.cleanup();
					}
					mClientPositationTv.setText(mes.getStartPosition());
					mDriverPositationTv.setText(mes.getEndPosition());
					mApartMeterTv.setText("500米");
					mRompt_informationTv.setText("请稍等,代驾员正在来的路上...");
					backflag = true;
					mCallDriverBtn.setVisibility(View.VISIBLE);
					calldriverphone.setVisibility(View.VISIBLE);
					mHangupRequestflag = true;
					mDriverBean = HubObject.getInstance().getDriverBean();
					driver_phone = mDriverBean.getMobile();
					calldriverphone.setText(driver_phone);
				} else if (Constants.order_finish.equals(mes.getType())) {
					getFinishedDialog(mes.getOrderId());
				}
				break;
			case 5:
				TextView time_out = (TextView)msg.obj;
				int second = msg.arg1;
				time_out.setText(second+"s");
				break;
			case 6:
				//停止录音
				Toast.makeText(DriverDetails.this, "停止录音", Toast.LENGTH_SHORT).show();
				AudioRecordManager.getInstance().stopRecord();
				isSpeaking = false;
				Log.i("data", "录音超时，中断录音");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Scanning is allowed only while a request is pending, which is shown by the send button being
	 * disabled.
	 */
	private void getConfirmSweepBtnListener() {
		if (mSendRequestBtn.isEnabled()) {
			Toast.makeText(this, "未请求代驾,无法验证信息", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent();
			intent.setClass(this, ConfirmSweepActivity.class);
			startActivity(intent);
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mDao != null) {
			mDao.cleanup();
		}
	}
	
	/**
	 * Returning true for BACK while backflag is false drops the key before any view or default
	 * handling sees it.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !backflag) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Tracks only the first press, so long presses are also kept from the default back action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0 && !backflag) {
				event.startTracking();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Consumes the matching tracked, uncancelled release, so finish never runs through the default
	 * back handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled() && !backflag) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy=true;
		// Clearing mHandler lets ChildThread's null check skip its timed post after this screen is
		// gone; its looper is quit so the thread ends.
		mHandler=null;
		if (mChildHandler != null) {
			mChildHandler.getLooper().quit();
		}
		CarWasherClientApplication.driverDetailsActivity=null;
	}
	
	/**
	 * A null or empty driver coordinate counts as 0. GeoUtils receives the longitude before the
	 * latitude for each point, and the result is shown followed by " m".
	 */
	private void  putDistance(double lat,double lon) {
		double driverLat = 0,driverLon = 0;
		if (mDriverBean.getLatitude() != null && (!"".equals(mDriverBean.getLatitude()))) {
			driverLat = Double.valueOf(mDriverBean.getLatitude());
		}
		if (mDriverBean.getLongitude()!= null && (!"".equals(mDriverBean.getLongitude()))) {
			driverLon = Double.valueOf(mDriverBean.getLongitude());
			
		}
		double distance = GeoUtils.distanceByLngLat(lon, lat, driverLon, driverLat);
		mApartMeterTv.setText(String.valueOf(distance)+" m");
	}
	
	/**
	 * A cached drawable is set at once; otherwise the loader's callback sets the image once it has
	 * been loaded.
	 */
	private void loadImage(final String url, final ImageView imageView) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
	/**
	 * Polls once per second until isCheck is cleared by the form result; after the 300th tick,
	 * roughly five minutes, it posts what 7 instead.
	 */
	private class TimeoutCheck extends Thread{
		@Override
		public void run() {
			int cnt = 0;
			while (true) {
				SystemClock.sleep(1 * 1000);
				// Resets isCheck to true on exit so that the next accepted reply starts with a
				// fresh flag.
				if (!isCheck) {
					isCheck = true;
					break;
				}
				if (cnt < 300) {
					cnt++;
				} else {
					mHandler.sendEmptyMessage(7);
					isCheck = true;
					break;
				}
			}
			super.run();
		}
	}
	/**
	 *  开启子线程，模拟检测录音方法
	 *
	 */
	private class CheckSpeakTimeOut implements Runnable{
		private TextView time_out = null;
		 public CheckSpeakTimeOut(TextView time_out){
			this.time_out = time_out;
		}
		@Override
		public void run() {
			int cnt = 0;
			//模拟录音的超时时间,30s，如果用户未停止录音就让他自动停止
			while (cnt < 30) {
				try {
					if(!isSpeaking){
						Log.i("data", "停止录音");
						return;
					}
					Thread.sleep(1000);
					cnt ++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(speakTimeOut != this){
					return; // 已重新录音，由新的计时接管
				}
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = time_out;
				msg.arg1 = 30 - cnt;
				mHandler.sendMessage(msg);
			}
			mHandler.sendEmptyMessage(6);
		}
		
	}
}
