/*
 * Shows a blocking message that the user can only answer by quitting the app. onCreate fills the
 * text view from the intent's "content" extra, the button calls AppManager's AppExit, and the back
 * key is consumed so the screen cannot be dismissed.
 */
package com.vallelor.carwasher.bridge.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.utils.AppManager;

public class OfflineDialog extends Activity implements  View.OnClickListener  {

	private Button btn_exit = null;
	private TextView contentTextView = null;
	private String content = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.offline_dialog);		
		AppManager.getAppManager().addActivity(this);
		initView();
		content = getIntent().getStringExtra("content");
		contentTextView.setText(content);
	}

	private void initView() {
	
		btn_exit = (Button) findViewById(R.id.btn_exitapp);
		btn_exit.setOnClickListener(this);	
		contentTextView=(TextView) findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btn_exitapp:
			AppManager.getAppManager().AppExit(this);
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back prevents the default finish; every other key keeps normal
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
}
