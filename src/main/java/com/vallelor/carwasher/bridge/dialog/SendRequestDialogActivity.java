/*
 * Lets the user record a voice clip by holding a button, play it back, and then confirm with a
 * result code or cancel. Pressing down starts AudioRecordManager recording and starts a countdown
 * thread. Releasing stops the recording and shows the playback button. The countdown thread posts
 * one message per second to MyHandler on the main thread to show the seconds left. After 30 ticks
 * it posts a stop message, and the main thread then ends the recording. isSpeaking and
 * speakTimeOut are shared between the UI thread and the countdown thread.
 */
package com.vallelor.carwasher.bridge.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.bridge.common.AudioRecordManager;
import com.vallelor.carwasher.bridge.utils.Constants;

/**
 * 发送服务请求
 */
public class SendRequestDialogActivity extends BaseActivity {

	private Button luyinBtn;
	private Button shengyinBtn;
	private ImageButton dialogsendBtn;
	private ImageButton dialogCancelBtn;
	private TextView time_out;
	
	private boolean isSpeaking = false;
	private volatile CheckSpeakTimeOut speakTimeOut; // 当前这次录音的计时
	
	private MyHandler mHandler ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_sendrequest_dialog);
		
		// Runs before any touch can start a recording here, so whatever deleteAmr clears cannot
		// include audio recorded in this dialog.
		AudioRecordManager.getInstance().deleteAmr();
		
		this.initView();
		
		// The handler is created on the main thread, so it is bound to the main looper and
		// handleMessage may touch views. It is assigned after initView, but the touch listener
		// cannot fire before onCreate returns.
		mHandler = new MyHandler();
	}

	private void initView() {
		luyinBtn = (Button) this.findViewById(R.id.luyinBtn);
		shengyinBtn = (Button) this.findViewById(R.id.shengyinBtn);
		dialogsendBtn = (ImageButton) this.findViewById(R.id.dialogsendBtn);
		dialogCancelBtn = (ImageButton) this.findViewById(R.id.dialogCancelBtn);
		time_out = (TextView)this.findViewById(R.id.time_out);
		
		//录音
		luyinBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Each press replaces speakTimeOut with a new countdown. An older countdown that
				// is still running sees it is no longer current and exits at its next tick.
				if(action==MotionEvent.ACTION_DOWN){
					AudioRecordManager.getInstance().startRecord();
					isSpeaking = true;
					speakTimeOut = new CheckSpeakTimeOut(time_out);
					new Thread(speakTimeOut).start();
				}else if(action==MotionEvent.ACTION_UP){
					// When the 30-second timeout (message 6) has already stopped the recording,
					// isSpeaking is false. The release then does nothing: stopRecord is not called
					// twice and the playback button stays hidden.
					if(isSpeaking){
						shengyinBtn.setVisibility(View.VISIBLE);
						AudioRecordManager.getInstance().stopRecord();
						isSpeaking = false;
					}
						
				}
				// Returning false lets the Button's own onTouchEvent handle the event as well. A
				// Button is clickable, so that call consumes ACTION_DOWN, which keeps ACTION_UP
				// coming to this listener.
				return false;
			}
		});
		//听录音
		shengyinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioRecordManager.getInstance().startPlay();
			}
		});
		dialogsendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller receives Constants.SendRequestDialogActivity_dialogsendBtn as the
				// result code; the cancel button finishes without calling setResult.
				setResult(Constants.SendRequestDialogActivity_dialogsendBtn);
				finish();
			}
		});
		dialogCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	//录音计时
	private class CheckSpeakTimeOut implements Runnable{
		private TextView timeout;
		public CheckSpeakTimeOut(TextView timeout){
			this.timeout = timeout;
		}
		@Override
		public void run() {
			int cnt = 0;
			// Ticks once per second up to 30. After the first sleep cnt is 1 and message 5 carries
			// 29; after the last sleep cnt is 30 and it carries 0, then message 6 follows.
			while(cnt<30){
				try {
					// Exits without posting message 6 once the press has ended. The check comes
					// before each sleep, so the exit happens up to one second after release.
					if(!isSpeaking){
						Log.i("data", "\u505c\u6b62\u5f55\u97f3");
						return;
					}
					Thread.sleep(1000);
					cnt++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(speakTimeOut != this){
					return; // 已重新录音，由新的计时接管
				}
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = timeout;
				msg.arg1 = 30-cnt;
				mHandler.sendMessage(msg);
			}
			// Reached only when the loop runs out instead of returning, that is, when the press
			// lasted all 30 ticks and this countdown was still current.
			mHandler.sendEmptyMessage(6);
		}
	}
	/**
	 * 消息提示
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				int second = msg.arg1 ;
				time_out.setText(second+"s");
				break;
			case 6:
				Toast.makeText(SendRequestDialogActivity.this, "\u505c\u6b62\u5f55\u97f3", Toast.LENGTH_SHORT).show();
				// Stopping the recording and clearing isSpeaking here turns the later ACTION_UP
				// into a no-op.
				AudioRecordManager.getInstance().stopRecord();
				isSpeaking = false;
				Log.i("data", "\u5f55\u97f3\u8d85\u65f6\uff0c\u4e2d\u65ad\u5f55\u97f3");
				break;
			default:
				break;
			}
		}

	}
}
