/*
 * onCreate connects two buttons to onClick: back finishes the activity, and send runs share. share
 * reads the edited text, rejects an empty message with a toast, and passes the rest to a chooser
 * that wraps an ACTION_SEND intent with a fixed subject.
 */
package com.vallelor.carwasher.bridge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallelor.carwasher.R;

/**
 * 分享好友：recommends the app to friends. The message can be edited and goes out through the
 * system's share chooser (ACTION_SEND, text/plain: SMS, mail, chat apps...). Opened from the
 * "更多" tab and from a driver order row.
 */
public class ShareFriendsActivity extends BaseActivity {
	private EditText shareMessage;
	private Button shareBtn;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_carwasher_bridge_tabmore_share_friends);
		mContext = this;
		shareMessage = (EditText) findViewById(R.id.share_message);
		shareBtn = (Button) findViewById(R.id.share_send_btn);
		shareBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_send_btn:
			share();
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	private void share() {
		// The text is trimmed, so a message of only spaces counts as empty and the shared text
		// loses leading and trailing whitespace.
		String message = shareMessage.getText().toString().trim();
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, "分享内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "推荐众帮洗车");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// The user picks the receiving app in the chooser; nothing calls finish here, so this
		// screen stays open behind it.
		startActivity(Intent.createChooser(intent, "分享给好友"));
	}
}
