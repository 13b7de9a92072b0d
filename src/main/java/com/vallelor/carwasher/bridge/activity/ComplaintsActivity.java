/*
 * Collects a complaint about a driver: six checkboxes choose complaint categories, and a text box
 * takes free text capped at MAX_COUNT width units as measured by calculateLength. The submit
 * button first asks for confirmation in a dialog, then builds a ComplaintsBean and sends it
 * through BridgeClient on a worker thread. The worker reports back to mHandler on the main thread:
 * message 1 shows a toast and closes the screen, and message 2 opens MenuActivity with netMark
 * false. The driver id comes from the launching intent's diver_id extra.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.utils.UserControl;

import java.util.Date;

import org.valleLor.server.common.ComplaintsBean;

@SuppressLint("HandlerLeak")
public class ComplaintsActivity extends BaseActivity {
	/**
	 * The limit is in width units, not characters; calculateLength counts ASCII as half, so 100
	 * ASCII characters or 50 other characters fill it.
	 */
	private static final int MAX_COUNT = 50;
	private CheckBox checkbox1, checkbox2, checkbox3, checkbox4, checkbox5,
			checkbox6;
	private EditText contentText = null;
	private TextView mTextView = null;

	private Button commentBtn, complaints_btn_back;

	/**
	 * Only ever set to false, just before it is passed to MenuActivity as the netMark extra after
	 * a failed submit.
	 */
	private boolean netMark = true;
	String driverId;

	/**
	 * Written by the submit worker thread with the server's answer; the UI reacts to the posted
	 * message, not to this field.
	 */
	private boolean flag = false;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage may touch views; the worker thread posts here instead of changing
	 * the UI itself.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ComplaintsActivity.this, "投诉意见成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Reached both when the server returns false and when the call throws BridgeException.
			case 2:

				netMark = false;
				Intent intent = new Intent(ComplaintsActivity.this,
						MenuActivity.class);
				intent.putExtra("netMark", netMark);
				startActivity(intent);
				finish();
				break;

			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_new_complaints);
		contentText = (EditText) findViewById(R.id.content);
		contentText.addTextChangedListener(mTextWatcher);
		contentText.setSelection(contentText.length());
		mTextView = (TextView) findViewById(R.id.count);
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkbox3 = (CheckBox) findViewById(R.id.checkbox3);
		checkbox4 = (CheckBox) findViewById(R.id.checkbox4);
		checkbox5 = (CheckBox) findViewById(R.id.checkbox5);
		checkbox6 = (CheckBox) findViewById(R.id.checkbox6);
		// Shows the starting remaining count, 50 for an empty box, before any typing fires the
		// watcher.
		setLeftCount();
		// Kept as a string and parsed with Long.parseLong only once a complaint is confirmed, so
		// by then it must hold a decimal number; a missing extra makes that parse throw
		// NumberFormatException.
		driverId = getIntent().getStringExtra("diver_id");

		commentBtn = (Button) findViewById(R.id.commentBtn);
		complaints_btn_back = (Button) findViewById(R.id.complaints_btn_back);
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Parsed on every click, before validation, so the value stored under key "6" must
				// be a decimal number for the click to go on.
				final Long customer_id = Long.parseLong(UserControl
						.getUser("6"));
				final String complaintsContents = contentText.getText().toString();
				// Builds a comma-separated code list in checkbox order: boxes 1 and 3 give "1,3,",
				// and boxes 2 and 6 give "2,6", because box 6 adds no comma.
				String complaints_type = "";
				if (checkbox1.isChecked()) {
					complaints_type = complaints_type + "1,";
				}
				if (checkbox2.isChecked()) {
					complaints_type = complaints_type + "2,";
				}
				if (checkbox3.isChecked()) {
					complaints_type = complaints_type + "3,";
				}
				if (checkbox4.isChecked()) {
					complaints_type = complaints_type + "4,";
				}
				if (checkbox5.isChecked()) {
					complaints_type = complaints_type + "5,";
				}
				if (checkbox6.isChecked()) {
					complaints_type = complaints_type + "6";
				}
				final String complaints_type_final = complaints_type;
				// Rejects the submit only when no box is checked and the text is empty; either one
				// alone is enough to go on.
				if ("".equals(complaints_type)
						&& ("".equals(complaintsContents) || complaintsContents == null)) {
					Toast.makeText(ComplaintsActivity.this, "投诉信息不能未空！", Toast.LENGTH_SHORT).show();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ComplaintsActivity.this);
					builder.setTitle("提交投诉意见");
					String msg = "您确定要提交投诉意见吗？";

					builder.setMessage(msg);

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Built on the main thread inside the positive button, so the
									// worker only does the network call; each timestamp gets its
									// own Date taken at confirmation time.
									final ComplaintsBean bean = new ComplaintsBean();
									bean.setCustomerId(customer_id);
									bean.setComplaintContent(complaintsContents);
									bean.setComplaintType(complaints_type_final);
									bean.setUserType("1");
									bean.setAddTime(new Date());
									bean.setCreateTime(new Date());
									bean.setUpdateTime(new Date());
									bean.setDriverId(Long.parseLong(driverId));
									bean.setType("complaints");
									final BridgeClient client = new BridgeClient();

									// The network call runs off the main thread; its result
									// reaches the UI only through mHandler.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												flag = client
														.addComplaintContent(bean);
												if (flag) {
													Message m = new Message();
													m.what = 1;
													mHandler.sendMessage(m);
												} else {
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
					// A null listener just closes the dialog and sends nothing.
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}

			}
		});
		complaints_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Enforces the MAX_COUNT limit after each edit by trimming characters before the caret, then
	 * refreshes the remaining count.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = contentText.getSelectionStart();
			editEnd = contentText.getSelectionEnd();
			// Detached while the text is trimmed and reset, because setText would otherwise call
			// this watcher again from inside itself.
			contentText.removeTextChangedListener(mTextWatcher);
			// 半角空格两个，全角一个
			while (calculateLength(s.toString()) > MAX_COUNT) {
				// Each pass drops the character just before the caret and moves the caret back
				// one. For example, typing a wide character when the count is already 50 gives 51,
				// so that character is removed and the count returns to 50.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}

			contentText.setText(s);
			// Puts the caret back where trimming stopped, since setText would otherwise move it.
			contentText.setSelection(editStart);
			contentText.addTextChangedListener(mTextWatcher);

			setLeftCount();
		}
	};

	/**
	 * Counts characters with codes 1 to 126 as 0.5 and all others as 1, then rounds half up with
	 * Math.round. For example, "abc" is 1.5 and is reported as 2, and "ab" plus one non-ASCII
	 * character is 2.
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
		// Shows MAX_COUNT minus the rounded width, so 3 ASCII characters show 48.
		mTextView.setText(String.valueOf((MAX_COUNT - getInputCount())));
	}

	private long getInputCount() {
		return calculateLength(contentText.getText().toString());
	}
}
