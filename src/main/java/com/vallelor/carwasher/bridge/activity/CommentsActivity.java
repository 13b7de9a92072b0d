/*
 * Collects a three-level rating and a length-limited text comment for one order, then submits it
 * on a worker thread. The handler, on the main thread, reacts to the result. On success it returns
 * result code 1 with the order's list position and finishes. On a false result or a
 * BridgeException it opens MenuActivity with netMark false and finishes. A TextWatcher trims input
 * so its weighted length never exceeds MAX_COUNT and updates the remaining-count label.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.utils.UserControl;

@SuppressLint("HandlerLeak")
public class CommentsActivity extends BaseActivity {
	private EditText contentText = null;
	private TextView mTextView = null;
	/**
	 * Limit in weighted units from calculateLength, where ASCII counts half, not in characters.
	 */
	private static final int MAX_COUNT = 100;

	private RadioButton pleasedBtn = null;// 较悦
	private RadioButton generalBtn = null;// 一般
	private RadioButton badBtn = null;// 较差
	private Button commentBtn = null;// 提交
	private Button comments_btn_back = null;
	private String order_no;
	private int position;
	private String driverId;
	private boolean netMark = true;
	private boolean flag = false;

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi",
			"NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_new_comments);
		contentText = (EditText) findViewById(R.id.content);
		contentText.addTextChangedListener(mTextWatcher);
		contentText.setSelection(contentText.length());
		mTextView = (TextView) findViewById(R.id.count);
		pleasedBtn = (RadioButton) findViewById(R.id.pleasedBtn);
		generalBtn = (RadioButton) findViewById(R.id.generalBtn);
		badBtn = (RadioButton) findViewById(R.id.badBtn);
		setLeftCount();
		Intent intent = getIntent();
		driverId = intent.getStringExtra("diver_id");
		order_no = intent.getStringExtra("order_no");
		// Defaults to 0 when absent; it is only passed back unchanged in the result intent.
		position = intent.getIntExtra("position", 0);

		commentBtn = (Button) findViewById(R.id.commentBtn);
		comments_btn_back = (Button) findViewById(R.id.comments_btn_back);
		//提交评论
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					// These field initialisers run when the Runnable is built on the UI thread, so
					// the EditText and the rating are read there, not on the worker thread.
					String customer_id = UserControl
							.getUser("6");
					String contents = contentText.getText().toString();
					// "1" for pleased, "2" for general, and "3" for bad or when no button is
					// checked.
					String satisfaction = pleasedBtn.isChecked() ? "1" : generalBtn.isChecked() ? "2" : "3";
					BridgeClient client = new BridgeClient();

					@Override
					public void run() {
						try {
							flag = client.addComments(customer_id, driverId,
									order_no, contents, satisfaction);
							if (flag) {
								Message m = new Message();
								m.what = 1;
								mHandler.sendMessage(m);
							} else {
								// 未成功
								Message m = new Message();
								m.what = 2;
								mHandler.sendMessage(m);
							}
						} catch (BridgeException e) {
							Message m = new Message();
							m.what = 2;
							mHandler.sendMessage(m);
						}
					}
				}).start();

			}
		});
		//返回
		comments_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 评论
				// 评论是否成功
				Intent it = new Intent();
				it.putExtra("position", position);
				it.putExtra("status", 1);
				// The result code is 1, not RESULT_OK, so the caller must compare against 1.
				setResult(1, it);
				Toast.makeText(CommentsActivity.this, "评论成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			case 2:
				netMark = false;
				Intent intent = new Intent(CommentsActivity.this,
						MenuActivity.class);
				intent.putExtra("netMark", netMark);
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Characters 1 to 126 count 0.5 and all others count 1, and the total is rounded half up. For
	 * example, "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5, which rounds to 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}

		}
		return Math.round(len);
	}

	private void setLeftCount() {
		// Remaining units are 100 minus the weighted length; trimming in the watcher keeps this at
		// or above 0.
		mTextView.setText(String
				.valueOf(MAX_COUNT - getInputCount()));
	}

	private long getInputCount() {
		return calculateLength(contentText.getText()
				.toString());
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			editStart = contentText.getSelectionStart();
			editEnd = contentText.getSelectionEnd();
			// The listener is detached while the text is edited and reset, so setText does not
			// re-enter this method.
			contentText.removeTextChangedListener(mTextWatcher);
			// Deletes the character just before the cursor until the text fits. For example,
			// typing "中" at the end of text already at 100 units gives 101 and removes that new
			// character.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			contentText.setText(s);
			// setText moves the cursor, so the saved position, shifted left by each deletion, is
			// restored here.
			contentText.setSelection(editStart);
			contentText.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

}
