/*
 * Activity shown as a dialog that displays a notice chosen by the "msg" intent extra. It registers
 * with AppManager so it can later be removed by class. Most codes only pick the message_info
 * background; "33" and "34" also change which buttons are visible, and "35" hides the image and
 * shows the text from the "content" extra. Unmatched codes keep the layout defaults. Confirm
 * closes the dialog, look opens CarWashNewsActivity, and payment opens CarWashHistoryListActivity
 * and closes. The back key is swallowed, so only the buttons dismiss it.
 */
package com.vallelor.carwasher.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.activity.CarWashHistoryListActivity;
import com.vallelor.carwasher.activity.CarWashNewsActivity;
import com.vallelor.carwasher.utils.AppManager;

/**
 * 消息提示
 *
 */
public class MessageNoticeDialog extends Activity implements View.OnClickListener{
	private Button btn_confirm = null;
	private TextView message_content;
	private Button look_message_btn = null;
	private Button payment_btn = null;
	private ImageView message_info;
	private String msg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_notice_dialog);
		AppManager.getAppManager().addActivity(this);
		// Views must be bound before the branch below, which changes their backgrounds and
		// visibility.
		initView();
		Intent intent = this.getIntent();
		msg = intent.getStringExtra("msg");
		// The literal comes first, so a missing extra (null) matches no branch and the defaults
		// remain.
		if("30".equals(msg)){
			message_info.setBackgroundResource(R.drawable.washer_busy_notice);
		}else if("32".equals(msg)){
			message_info.setBackgroundResource(R.drawable.washer_confirm_order_notice);
		}else if("38".equals(msg)){
			message_info.setBackgroundResource(R.drawable.washer_confirm_order_notice_yuyue);
		}else if("33".equals(msg)){
			payment_btn.setVisibility(View.GONE);
			look_message_btn.setVisibility(View.VISIBLE);
			message_info.setBackgroundResource(R.drawable.washer_begin_wash_notice);
		}else if("34".equals(msg)){
			// For "34" confirm is hidden, so the only ways out are look, which does not finish for
			// this code, and payment.
			payment_btn.setVisibility(View.VISIBLE);
			btn_confirm.setVisibility(View.GONE);
			look_message_btn.setVisibility(View.VISIBLE);
			message_info.setBackgroundResource(R.drawable.washer_end_wash_notice);
		}else if("35".equals(msg)){
			String content = intent.getStringExtra("content");
			message_info.setVisibility(View.GONE);
			message_content.setVisibility(View.VISIBLE);
			message_content.setText(content);
			
			
		}else if("31".equals(msg)){
			message_info.setBackgroundResource(R.drawable.order_confirmed_cus_notice);
		}
	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		look_message_btn=(Button)findViewById(R.id.look_message_btn);
		look_message_btn.setOnClickListener(this);
		payment_btn = (Button)findViewById(R.id.payment_btn);
		payment_btn.setOnClickListener(this);
		message_info=(ImageView)findViewById(R.id.message_info);
		message_content=(TextView)findViewById(R.id.message_content);
	}
	@Override
	public void onClick(View view) {
			int vid = view.getId();
			switch (vid) {
			case R.id.btn_confirm:
				finish();
				AppManager.getAppManager().removeActivity(MessageNoticeDialog.class);
				break;
			case R.id.look_message_btn:
				Intent intent=new Intent();
				intent.setClass(this, CarWashNewsActivity.class);
				startActivity(intent);
				// Only for "33" does the notice close; for other codes the news screen opens above
				// it and the notice stays behind.
				if("33".equals(msg)){
					finish();
					AppManager.getAppManager().removeActivity(MessageNoticeDialog.class);
				}
				break;
			case R.id.payment_btn:
				Intent in = new Intent();
				in.setClass(this, CarWashHistoryListActivity.class);
				startActivity(in);
				finish();
				AppManager.getAppManager().removeActivity(MessageNoticeDialog.class);
			// The payment case has no break of its own and reaches default, which only breaks, so
			// the result is the same.
			default:
				break;
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back press, so the activity is not finished by the
			// system.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
