/*
 * Collects a lease request (phone, start and end time, scope, start position and a computed
 * price), checks it, and publishes it as a ClientLeaseBean. onCreate opens the "user_data"
 * preferences, wires the views in initView, then fills the phone and start-position drop-downs
 * from comma-separated history in initData. The time fields open a date selector when tapped, and
 * leaving one recomputes the price from the time span. Confirm checks the fields, asks the user to
 * confirm, saves input history and publishes on a worker thread. MyHandler then either returns the
 * saved lease to the caller with result code 1 or opens the network settings dialog.
 */
package com.vallelor.carwasher.bridge.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.util.Date;

import org.valleLor.server.common.ClientLeaseBean;

/**
 * Suppresses lint for the SimpleDateFormat built without a locale in getDate and for the
 * non-static inner MyHandler.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class LeasePublishActivity extends BaseActivity {
	private AutoCompleteTextView phone;
	private EditText start_time = null;
	private EditText end_time = null;
	private Spinner scope = null;
	private AutoCompleteTextView start_position = null;
	private TextView price = null;
	
	private Button driving_lease_public_btn_back = null;
	private Button btn_cancel = null;
	private Button btn_confirm = null;
	private Button call_lease_public_service;
	
	private ClientLeaseBean clientLease = null;
	private BridgeClient client = null;
	private MyHandler myHandler = null;
	private SharedPreferences sp = null;
	// Preference keys, inside the "user_data" file, under which typed phone numbers and start
	// positions are kept as comma-separated history.
	private String lease_publish_phone = "lease_publish_phone";
	private String lease_publish_start_position = "lease_publish_start_position";
	
	// Passed to DialogUtils each time a time field opens or closes its date selector.
	protected AlertDialog mDialog;
	protected boolean mIsShowed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be assigned before initData, which reads the saved history through getInput.
		sp = getSharedPreferences("user_data", MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_driver_lease_public);

		initView();
		initData();
		
		// 初始化客户端
		client = new BridgeClient();
		// The no-argument Handler binds to the Looper of the thread that creates it, so results
		// posted from the worker thread are handled on the main thread, where toasts and finish
		// are allowed.
		myHandler = new MyHandler();
	}
	
	private void initView() {

		phone = (AutoCompleteTextView) findViewById(R.id.my_phone);
		// A view holds only one focus listener, so when phone history exists, initData replaces
		// this checking listener with one that opens the drop-down.
		phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 一边提醒手机号
					String my_phone = phone.getText().toString();
					if (my_phone == null
							|| !my_phone.matches("(\\+\\d+)?1[3458]\\d{9}$")) {
						toast("手机号码为空或者输入有误");
					}
				}
			}
		});
		
		start_time = (EditText) findViewById(R.id.start_time);
		end_time = (EditText) findViewById(R.id.end_time);
		scope = (Spinner) findViewById(R.id.scope);
		start_position = (AutoCompleteTextView) findViewById(R.id.start_position);
		start_position.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 一边提醒起始位置
					String s_position = start_position.getText().toString();
					if (TextUtils.isEmpty(s_position)) {
						toast("开始位置不能为空");
					}
				}
			}
		});
		price = (TextView) findViewById(R.id.price);

		// 获取用户输入按钮对象
		driving_lease_public_btn_back = (Button) findViewById(R.id.driving_lease_public_btn_back);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		call_lease_public_service = (Button) findViewById(R.id.call_lease_public_service);

		driving_lease_public_btn_back.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		call_lease_public_service.setOnClickListener(this);
		// Both time fields are made non-typeable and open a date selector instead.
		setEditTextListener(start_time);
		setEditTextListener(end_time);
	}
	
	private void initData() {
		String[] phoneArray = getInput(lease_publish_phone);
		if (phoneArray != null && phoneArray.length > 0) {
			// If the array length over than five, display the five rows.
			int i = 0;
			// saveInput puts the newest entry first, so with 7 stored entries the 5 newest are
			// offered.
			if (phoneArray.length > 5) {
				i = 5;
			} else {
				i = phoneArray.length;
			}
			String[] historys = new String[i];
			System.arraycopy(phoneArray, 0, historys, 0, i);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, historys);
			phone.setAdapter(adapter);
			// The drop-down height is fixed at 150 only when more than two suggestions are shown.
			if (i > 2) {
				phone.setDropDownHeight(150);
			}
			// With a threshold of 1, suggestions filter after a single typed character.
			phone.setThreshold(1);
			// This replaces the empty-check listener set in initView for this field.
			phone.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus) {
						view.showDropDown();
					}
				}
			});

			phone.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					view.showDropDown();
				}
			});
		}
		
		String[] startPositionArray = getInput(lease_publish_start_position);
		if (startPositionArray != null && startPositionArray.length > 0) {
			// If the array length over than five, display the five rows.
			int i = 0;
			if (startPositionArray.length > 5) {
				i = 5;
			} else {
				i = startPositionArray.length;
			}
			String[] historys = new String[i];
			System.arraycopy(startPositionArray, 0, historys, 0, i);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, historys);
			start_position.setAdapter(adapter);
			if (i > 2) {
				start_position.setDropDownHeight(150);
			}
			start_position.setThreshold(1);
			start_position.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus) {
						view.showDropDown();
					}
				}
			});

			start_position.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					view.showDropDown();
				}
			});
		}
	}

	// Returns null when the key is missing or empty. split drops the trailing empty piece, so
	// "c,a,b," gives [c, a, b].
	private String[] getInput(String field) {
		String history = sp.getString(field, "");
		if (TextUtils.isEmpty(history)) {
			return null;
		}

		return history.split(",");
	}

	private void saveInput(String field, AutoCompleteTextView autoEdit) {
		Editable tempEdit = autoEdit.getText();
		String value = tempEdit.toString();
		if (!TextUtils.isEmpty(value)) {
			// With history "a,b,", the value "b" is skipped because ",a,b," contains ",b,", while
			// "c" is stored as "c,a,b,".
			String history = sp.getString(field, "");
			// Every stored entry ends with a comma, so value between commas marks an entry that is
			// already saved. New entries are prepended and the list is never trimmed.
			if (!("," + history).contains("," + value + ",")) {
				// newest entry goes first
				history = value + "," + history;
				Editor edit = sp.edit();
				edit.putString(field, history);
				edit.commit();
			}
		}
	}
	
	@Override
	public void onClick(final View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.driving_lease_public_btn_back:
			finish();
			break;
		case R.id.call_lease_public_service:
			Uri uri = Uri.parse("tel:4001234567");
			// ACTION_CALL places the call without a dialer confirmation and needs the CALL_PHONE
			// permission.
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			break;
		case R.id.btn_confirm:

			// Checks run in order (phone, start time, start date, start not in the past, end time,
			// end date, position, end after start), and each failure shows a toast and leaves the
			// switch.
			final String my_phone = phone.getText().toString();
			final String s_stime = start_time.getText().toString();
			final String s_etime = end_time.getText().toString();

			final String s_position = start_position.getText().toString();
			if (my_phone == null
					|| !my_phone.matches("(\\+\\d+)?1[3458]\\d{9}$")) {
				toast("手机号码为空或者输入有误");
				phone.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(s_stime)) {
				toast("开始时间不能为空");
				start_time.requestFocus();
				break;
			}
			
			// Assumes the "yyyy-MM-dd HH:mm" text written by the selector: the part before the
			// space is split on '-' into year, month and day.
			String ymd = s_stime.split(" ")[0];
			String[] temps_ymd = ymd.split("-");
			int year = Integer.valueOf(temps_ymd[0]);
			int month = Integer.valueOf(temps_ymd[1]);
			int day = Integer.valueOf(temps_ymd[2]);
			
			if(!DialogUtils.isValidDate(year, month, day)){
		    	Toast.makeText(this, "开始时间有误 ，请重新选择！", Toast.LENGTH_SHORT).show();
		    	v.requestFocus();
		    	break;
		    }
			
			Date start_date = getDate(s_stime);
			Date now_date = new Date();
			// A start earlier than the current instant is refused.
			if (start_date.getTime() < now_date.getTime()) {
				toast("开始时间小于当前时间");
				start_time.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(s_etime)) {
				toast("结束时间不能为空");
				end_time.requestFocus();
				break;
			}
			String ymd1 = s_etime.split(" ")[0];
			String[] temps_ymd1 = ymd1.split("-");
			int year1 = Integer.valueOf(temps_ymd1[0]);
			int month1 = Integer.valueOf(temps_ymd1[1]);
			int day1 = Integer.valueOf(temps_ymd1[2]);
			
			if(!DialogUtils.isValidDate(year1, month1, day1)){
		    	Toast.makeText(this, "结束时间有误 ，请重新选择！", Toast.LENGTH_SHORT).show();
		    	v.requestFocus();
		    	break;
		    }
			
			if (TextUtils.isEmpty(s_position)) {
				toast("开始位置不能为空");
				start_position.requestFocus();
				break;
			}
			// Comparing the texts orders the times correctly only while both use the same
			// zero-padded pattern.
			if (s_stime.compareTo(s_etime) >= 0) {
				toast("结束时间要大于起始时间");
				break;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("发布商务代驾信息");
			builder.setMessage("您确定要发布商务代驾信息吗？");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Without a network, nothing is saved and the settings dialog opens
							// instead.
							if (!AppUtils.checkNet(LeasePublishActivity.this)) {
								AppUtils.netSettingDialog(LeasePublishActivity.this);
								return;
							}
							
							// History is saved before the publish result is known, so it is kept
							// even if publishing fails.
							saveInput(lease_publish_phone, phone);
							saveInput(lease_publish_start_position, start_position);
							
							DialogUtils.showProgressDialog(LeasePublishActivity.this, "正在发布中,请稍后...");
							// The network call runs off the main thread. Its outcome reaches the
							// UI only through myHandler.
							new Thread(new Runnable() {
								@Override
								public void run() {
									clientLease = new ClientLeaseBean();
									clientLease.setCustomer_id(Long
											.parseLong(UserControl.getUser("6")));
									clientLease.setPhone(my_phone);

									clientLease
											.setStart_time(getDate(s_stime));
									clientLease.setEnd_time(getDate(s_etime));
									clientLease.setScope(scope
											.getSelectedItemPosition());
									clientLease.setStart_postion(s_position);
									clientLease.setStatus(0);
									// Parses the price text that setEditTextListener wrote, such
									// as "200.0".
									clientLease
											.setPrice(Double.parseDouble(price
													.getText().toString()));
									clientLease.setCreate_time(new Date());
									clientLease.setUpdate_time(new Date());
									clientLease.setType(Constants.client_publish_lease);
									Message msg = Message.obtain();
									msg.what = 1;
									try {
										ClientLeaseBean savedLease = client
												.publishLease(clientLease);
										if (savedLease != null) {
											// Keeps the id the server assigned so the lease handed
											// back to the caller carries it.
											clientLease.setId(savedLease.getId());
										}
										// arg1 is 1 only when the server returned a lease. A null
										// result and a BridgeException both give 0.
										msg.arg1 = savedLease == null ? 0 : 1;
									} catch (BridgeException e) {
										e.printStackTrace();
										msg.arg1 = 0;
									} finally {
										// Sending in finally means the handler always gets the
										// message, so the progress dialog is always closed.
										myHandler.sendMessage(msg);
									}
								}
							}).start();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();

			break;
		default:
			break;
		}
	}

	// Handles only what == 1, the publish result from the worker thread. It closes the progress
	// dialog before acting on arg1.
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 1:
				DialogUtils.closeProgressDialog();
				if (msg.arg1 == 1) {
					toast("发布成功");
					Intent data = new Intent();
					// clientLease is the field the worker thread filled, now holding the server
					// id.
					data.putExtra("lease", clientLease);
					setResult(1, data);

					finish();
				} else {
					AppUtils.netSettingDialog(LeasePublishActivity.this);
				}
				break;
			}
		}
	}

	// 吐司提示
	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// Builds a new formatter on each call and returns null when the text does not match
	// "yyyy-MM-dd HH:mm".
	private Date getDate(String time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = df.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	private void setEditTextListener(final EditText editText) {
		// Making the field non-focusable with no input type keeps the soft keyboard from
		// appearing, so values come only from the date selector.
		editText.clearFocus();
		editText.setFocusable(false);
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, the field and its current text go to DialogUtils.createDateSelector.
				// On losing focus, the dialog is destroyed and the price is recalculated.
				if (hasFocus) {
					String time = ((EditText) v).getText().toString();
					DialogUtils.createDateSelector(LeasePublishActivity.this, mDialog,
							(EditText) v, mIsShowed, time);
					mIsShowed = true;
				} else {
					DialogUtils.destroyDialog(mDialog);
					// 获取开始时间与结束时间
					String startTime = start_time.getText().toString();
					String endTime = end_time.getText().toString();
					// 当开始时间与结束时间都已经选择，则为设置价格
					if (!TextUtils.isEmpty(startTime)
							&& !TextUtils.isEmpty(endTime)) {
						// 如果开始时间不早于结束时间，弹出提醒
						if (startTime.compareTo(endTime) >= 0) {
							toast("开始时间不能大于结束时间！");
						} else {
							// 否则计算价格
							long timeScope = getDate(endTime).getTime()
									- getDate(startTime).getTime();

							// The price is 100 per started two-hour block: 10:00 to 13:30 is
							// 12,600,000 ms, which is 1 full block of 7,200,000 with a remainder,
							// so 2 blocks and "200.0".
							long time = 1000 * 60 * 60 * 2;
							if (timeScope % time == 0) {
								timeScope /= time;
							} else {
								timeScope /= time;
								timeScope += 1;
							}
							float result = 100 * timeScope;
							price.setText(result + "");
						}
					}
				}
			}
		});
		// Clicking is the main way to open the selector, because the field cannot take focus.
		editText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mIsShowed = true;
				String time = ((EditText) v).getText().toString();
				DialogUtils.createDateSelector(LeasePublishActivity.this, mDialog,
						(EditText) v, mIsShowed, time);
			}
		});
	}
}
