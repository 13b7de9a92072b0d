/*
 * Screen for publishing a booking: the user enters a phone number, a start and an end position,
 * and a time picked through a date dialog, then confirms to send a BespeakBean. onCreate opens the
 * preferences, loads the layout, creates the main-thread handler and the BridgeClient, then runs
 * initView to wire fields and buttons. initData then attaches up to five remembered entries to
 * each text field. Publishing validates each field and rejects a time earlier than one hour from
 * now, then asks for confirmation. On yes it checks the network, stores the inputs as history,
 * shows a progress dialog and calls addbespeakInfo on a new thread. MyHandler receives the
 * outcome, closes the progress dialog and reports success, failure or a network problem.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.DialogUtils;
import com.vallelor.carwasher.utils.UserControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.valleLor.server.common.BespeakBean;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class BespeakInfoActivity extends BaseActivity {
	private AutoCompleteTextView phoneText = null;
	private AutoCompleteTextView driverStartText = null;
	private AutoCompleteTextView driverEndText = null;
	private EditText driverTimeText = null;
	private Button driving_lease_public_btn_back;// 返回
	private Button resertBtn;// 重置
	private Button bespeakConfirmBtn;// 发布
	private Button call_beapeak_info_service;// 客服电话

	// Preferences file user_data; it must be open before initData reads the input history from it.
	private SharedPreferences sp = null;

	// Keys for the phone, start and end histories; each value is a comma-separated list, newest
	// first, with a trailing comma.
	private String besp_publish_phone = "besp_publish_phone";
	private String besp_publish_start_position = "besp_publish_start_position";
	private String besp_publish_end_position = "besp_publish_end_position";

	private BridgeClient client = null;

	// 时间选择对话框
	protected AlertDialog mDialog;

	// Passed to DialogUtils.createDateSelector; every focus change or click on the time field sets
	// it to true, and nothing here resets it.
	protected boolean mIsShowed;

	private MyHandler myHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		sp = this.getSharedPreferences("user_data", Context.MODE_PRIVATE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.vallelor_driver_bespeak_public);

		// Created on the main thread, so results posted from the publish thread are handled where
		// the UI can be touched.
		myHandler = new MyHandler();

		client = new BridgeClient();

		initView();

		initData();

	}
	
	/**
	 * 界面上各控件的初始化设置
	 */
	private void initView() {

		phoneText = (AutoCompleteTextView) findViewById(R.id.phone);
		// On leaving the field, an empty value or one failing the pattern gets a toast, but focus
		// is not forced back. The pattern takes an optional + and digits, then 1, then one of 3,
		// 4, 5 or 8, then nine digits. An eleven-digit value starting 13 passes; one starting 12
		// fails.
		phoneText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					if (TextUtils.isEmpty(phoneText.getText().toString())) {

						Toast.makeText(BespeakInfoActivity.this,
								"手机号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();

					} else if (!phoneText.getText().toString()
							.matches("(\\+\\d+)?1[3458]\\d{9}$")) {

						Toast.makeText(BespeakInfoActivity.this,
								"手机号码输入有误，请重新输入！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		driverStartText = (AutoCompleteTextView) findViewById(R.id.driverstart);
		driverStartText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					if (TextUtils.isEmpty(driverStartText.getText().toString())) {

						Toast.makeText(BespeakInfoActivity.this,
								"预约起点不能为空，请重新输入！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		driverEndText = (AutoCompleteTextView) findViewById(R.id.driverend);
		driverEndText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					if (TextUtils.isEmpty(driverEndText.getText().toString())) {

						Toast.makeText(BespeakInfoActivity.this,
								"预约终点不能为空，请重新输入！", Toast.LENGTH_LONG).show();
						// Only the end field pulls focus back when left empty; the phone and start
						// fields just warn.
						driverEndText.requestFocus();

					}
				}
			}
		});

		driverTimeText = (EditText) findViewById(R.id.time);

		// Replaced by the focus listener that setEditTextListener installs at the end of initView.
		driverTimeText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		driving_lease_public_btn_back = (Button) findViewById(R.id.driving_lease_public_btn_back);
		resertBtn = (Button) findViewById(R.id.resertBtn);

		bespeakConfirmBtn = (Button) findViewById(R.id.bespeakConfirmBtn);
		call_beapeak_info_service = (Button) findViewById(R.id.call_beapeak_info_service);
		driving_lease_public_btn_back.setOnClickListener(this);
		resertBtn.setOnClickListener(this);
		bespeakConfirmBtn.setOnClickListener(this);
		call_beapeak_info_service.setOnClickListener(this);

		// Replaced by the click listener in setEditTextListener, so time clicks open the date
		// selector and never reach this class's onClick.
		driverTimeText.setOnClickListener(this);

		// The time is chosen through the selector, not typed, so no cursor is shown.
		driverTimeText.setCursorVisible(false);

		setEditTextListener(driverTimeText);

	}

	/**
	 * 为输入框加载本地保存的输入记录（最多5条）作为下拉提示
	 */
	private void initData() {

		String[] phoneArray = getInput(besp_publish_phone);

		if (null != phoneArray && phoneArray.length > 0) {

			int i;

			// Shows at most the first five entries, which are the newest, although saveInput keeps
			// every distinct value. A stored "B,A," splits into [B, A], because split drops the
			// trailing empty string.
			if (phoneArray.length > 5) {
				i = 5;
			} else {

				i = phoneArray.length;
			}
			String[] historys = new String[i];

			System.arraycopy(phoneArray, 0, historys, 0, i);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, historys);

			phoneText.setAdapter(adapter);

			// With more than two entries the dropdown height is set to 150 pixels, so the list
			// scrolls rather than growing.
			if (i > 2) {
				phoneText.setDropDownHeight(150);
			}
			// A single typed character is enough to filter the suggestions.
			phoneText.setThreshold(1);
			// This replaces the blur validation listener from initView. A field with history
			// therefore opens its list on focus and no longer warns when left empty.
			phoneText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus)
						view.showDropDown();
				}
			});
			phoneText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					view.showDropDown();
				}
			});

		}

		// Same five-entry history setup as the phone field, applied to the start position.
		String[] startPositionArray = getInput(besp_publish_start_position);

		if (null != startPositionArray && startPositionArray.length > 0) {

			int i;

			if (startPositionArray.length > 5) {
				i = 5;
			} else {

				i = startPositionArray.length;
			}
			String[] historys = new String[i];

			System.arraycopy(startPositionArray, 0, historys, 0, i);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, historys);

			driverStartText.setAdapter(adapter);

			if (i > 2) {
				driverStartText.setDropDownHeight(150);
			}
			driverStartText.setThreshold(1);
			driverStartText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus)
						view.showDropDown();
				}
			});
			driverStartText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					view.showDropDown();
				}
			});

		}

		// Same history setup again, for the end position.
		String[] endPositionArray = getInput(besp_publish_end_position);

		if (null != endPositionArray && endPositionArray.length > 0) {

			int i;

			if (endPositionArray.length > 5) {
				i = 5;
			} else {

				i = endPositionArray.length;
			}
			String[] historys = new String[i];

			System.arraycopy(endPositionArray, 0, historys, 0, i);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, historys);

			driverEndText.setAdapter(adapter);

			if (i > 2) {
				driverEndText.setDropDownHeight(150);
			}
			driverEndText.setThreshold(1);
			driverEndText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus)
						view.showDropDown();
				}
			});
			driverEndText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					view.showDropDown();
				}
			});

		}

	}

	/**
	 * 读取本地保存的输入记录
	 * 
	 * @param key
	 * @return 输入记录，没有时为null
	 */
	private String[] getInput(String key) {

		// A missing key or an empty value yields null, which initData treats as no history.
		String oldInput = sp.getString(key, "");

		return TextUtils.isEmpty(oldInput) ? null : oldInput.split(",");
	}

	/**
	 * 对于输入的值我们保存起来 下次再输入的时候可以提示
	 * 
	 * @param key
	 * @param inputText
	 */
	private void saveInput(String key, AutoCompleteTextView inputText) {

		String value = inputText.getText().toString();
		// Empty input is never recorded.
		if (TextUtils.isEmpty(value))
			return;

		String oldInput = sp.getString(key, "");

		// Every entry ends with a comma, so a comma before and after finds value as a whole stored
		// entry. New values are prepended to keep newest first. Saving A then B stores "A," and then
		// "B,A,".
		if (!("," + oldInput).contains("," + value + ",")) {

			value = value + "," + oldInput;
			// commit writes synchronously on the calling thread; here that is the main thread
			// inside the confirm callback.
			sp.edit().putString(key, value).commit();
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		switch (vid) {

		// 重置
		case R.id.resertBtn:

			// 重置输入内容
			phoneText.setText("");
			driverStartText.setText("");
			driverEndText.setText("");
			driverTimeText.setText("");
			break;

		// 返回
		case R.id.driving_lease_public_btn_back:

			// 销毁当前Activity
			finish();
			break;
		// ACTION_CALL dials at once without the dialer's confirm step and needs the CALL_PHONE
		// permission.
		case R.id.call_beapeak_info_service:
			// "拨打电话"
			Uri uri = Uri.parse("tel:4000000000");
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			break;

		// 发布
		case R.id.bespeakConfirmBtn:

			// Captured as finals because the confirm callback and the background thread read them
			// later.
			final String phone = phoneText.getText().toString();
			final String driverStart = driverStartText.getText().toString();
			final String driverEnd = driverEndText.getText().toString();
			final String driverTime = driverTimeText.getText().toString();

			// Checks run in field order. The first failure shows a toast, moves focus to that
			// field and leaves the switch, so nothing is sent.
			if (TextUtils.isEmpty(phoneText.getText().toString())) {

				Toast.makeText(this, "手机号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();

				phoneText.requestFocus();
				break;
			} else if (!phoneText.getText().toString()
					.matches("(\\+\\d+)?1[3458]\\d{9}$")) {

				Toast.makeText(this, "手机号码输入有误，请重新输入！", Toast.LENGTH_LONG)
						.show();
				phoneText.requestFocus();
				break;
			}

			if (TextUtils.isEmpty(driverStartText.getText().toString())) {

				Toast.makeText(this, "预约起点不能为空，请重新输入！", Toast.LENGTH_LONG).show();
				driverStartText.requestFocus();
				break;
			}

			if (TextUtils.isEmpty(driverEndText.getText().toString())) {

				Toast.makeText(this, "预约终点不能为空，请重新输入！", Toast.LENGTH_LONG).show();
				driverEndText.requestFocus();
				break;
			}

			if (TextUtils.isEmpty(driverTimeText.getText().toString())) {

				Toast.makeText(this, "预约时间不能为空，请重新输入！", Toast.LENGTH_LONG).show();
				driverTimeText.requestFocus();
				break;
			}
			// 年月日分解
			String ymd = driverTime.split(" ")[0];
			String[] temps_ymd = ymd.split("-");

			int year = Integer.valueOf(temps_ymd[0]);
			int month = Integer.valueOf(temps_ymd[1]);
			int day = Integer.valueOf(temps_ymd[2]);
			if (!DialogUtils.isValidDate(year, month, day)) {
				Toast.makeText(this, "预约时间有误 ，请重新选择！", Toast.LENGTH_SHORT).show();
				// Focus goes to v, which is the publish button, not the time field.
				v.requestFocus();
			} else {
				Date driverTimeDate = getDate(driverTime);
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				// 当前时间加1小时
				Calendar calendar = Calendar.getInstance();
				// Now plus one hour is formatted and parsed back, which drops milliseconds. A
				// chosen time earlier than that is rejected: at 09:45 the bound is 10:45, so 10:30
				// fails, while 10:45 passes because after is strict.
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				String oneHourLaterTime = format.format(calendar.getTime());

				try {
					date = format.parse(oneHourLaterTime);
				} catch (ParseException e1) {
					e1.printStackTrace();
					break;
				}
				if (date.after(driverTimeDate)) {
					Toast.makeText(this, "预约时间不能低于1个小时 ，请重新输入！",
							Toast.LENGTH_LONG).show();
					driverTimeText.requestFocus();
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("发布预约服务信息");
				builder.setMessage("您确定要发布预约服务信息吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Network is checked only after the user confirms. Without a
								// connection the settings dialog opens, and no history is saved.
								boolean checkNet = AppUtils
										.checkNet(BespeakInfoActivity.this);
								if (checkNet) {
									// History is saved before sending, so entries are kept even if
									// publishing then fails.
									saveInput(besp_publish_phone, phoneText);

									saveInput(besp_publish_start_position,
											driverStartText);

									saveInput(besp_publish_end_position,
											driverEndText);

									DialogUtils.showAlertDialog(
											BespeakInfoActivity.this, "正在发布中,请稍后...");

									// The drive time is parsed again from the captured text.
									// Creation and update times are both set to the moment of
									// confirmation.
									final BespeakBean bean = new BespeakBean();
									// 用户ID
									bean.setCustomerId(UserControl.getUser("6"));
									// 联系方式
									bean.setPhone(phone);
									// 出车时间
									bean.setDriverTime(getDate(driverTime));
									// 预约起点
									bean.setStartPosition(driverStart);
									// 预约终点
									bean.setEndPosition(driverEnd);
									// 创建时间
									bean.setCreate_time(new Date());
									// 更新时间
									bean.setUpdate_time(new Date());
									// 服务类型
									bean.setType(Constants.bespeak_add);
									// addbespeakInfo runs off the main thread. Its boolean result
									// goes back as message 1 with the value in obj, and a
									// BridgeException goes back as Constants.ERROR_NET, so all UI
									// work stays in MyHandler.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {

												boolean flag = client
														.addbespeakInfo(bean);
												Message msg = Message.obtain();
												msg.what = 1;
												msg.obj = flag;
												myHandler.sendMessage(msg);

											} catch (BridgeException e) {
												myHandler
														.sendEmptyMessage(Constants.ERROR_NET);
											}

										}
									}).start();
								} else {
									AppUtils.netSettingDialog(BespeakInfoActivity.this);
								}

							}
						});
				// Cancel only closes the dialog; the entered values stay in place.
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		}

	}

	/**
	 * 为EditText设置监听
	 * 
	 * @param editText
	 */
	public void setEditTextListener(EditText editText) {
		// 设置edittext失去焦点
		editText.clearFocus();
		// 设置不能获取焦点
		editText.setFocusable(false);
		// 设置不可编辑
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String time = ((EditText) v).getText().toString();
					// Opens the selector with the field's current text, passing the shared dialog
					// and the shown flag.
					DialogUtils.createDateSelector(BespeakInfoActivity.this,
							mDialog, (EditText) v, mIsShowed, time);
				} else {
					// Losing focus tears down any open selector dialog.
					DialogUtils.destroyDialog(mDialog);
				}
				mIsShowed = true;
			}
		});
		// Replaces the activity listener set in initView. Every click sets the shown flag and
		// reopens the selector seeded with the current text.
		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsShowed = true;
				String time = ((EditText) v).getText().toString();
				DialogUtils.createDateSelector(BespeakInfoActivity.this,
						mDialog, (EditText) v, mIsShowed, time);
			}
		});
	}

	// The pattern has no seconds, so it matches the picker text. On a parse error it prints the
	// trace and returns null.
	private Date getDate(String dateStr) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date myDateTime = null;
		try {
			myDateTime = format.parse(dateStr);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return myDateTime;
	}

	// Message 1 unboxes the Boolean from obj. Success closes the screen; failure keeps it open so
	// the fields stay filled for a retry. Either path first dismisses the progress dialog shown
	// before the send.
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {

			case 1:
				DialogUtils.closeProgressDialog();
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					Toast.makeText(BespeakInfoActivity.this, "发布成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(BespeakInfoActivity.this, "发布失败",
							Toast.LENGTH_SHORT).show();
				}

				break;

			// Reached when the send threw BridgeException; after closing the progress dialog, the
			// network-settings dialog opens.
			case Constants.ERROR_NET:
				DialogUtils.closeProgressDialog();
				AppUtils.netSettingDialog(BespeakInfoActivity.this);
				break;
			}
		}
	}
}
