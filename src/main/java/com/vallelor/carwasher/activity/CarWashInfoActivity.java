/*
 * Collects a car wash request (location, car description, plate, phone, pay method, extra money
 * and, for appointments, a deadline), checks it, and submits it as a CarWashOrder from background
 * threads. onCreate wires the widgets and the history-backed autocomplete. Picking a pay type runs
 * start_query, which fetches the price and the user's cards and posts them to MyHandler. The
 * confirm button validates the fields and opens the timely or appointment confirm dialog, whose
 * worker fills carWashOrderBean and reports the outcome as a message code. MyHandler turns those
 * codes into toasts, dialogs or the next screen on the UI thread, and inputs saved in
 * SharedPreferences prefill later visits.
 */
package com.vallelor.carwasher.activity;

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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwaher.alixpay.AlixPayActivity;
import com.vallelor.carwaher.alixpay.Product;
import com.vallelor.carwaher.parse.ParseOrder;
import com.vallelor.carwaher.parse.PostGet;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.ZbCardPayActivity;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.bean.CarWashPriceBean;
import com.vallelor.carwasher.bean.MyCardBean;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.DialogUtils;
import com.vallelor.carwasher.utils.UserControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 
 * 洗车信息发布页面
 * 
 * 
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "DefaultLocale" })
public class CarWashInfoActivity extends BaseActivity implements OnClickListener, DialogInterface.OnClickListener {

	// 车位置信息自动补全
	private AutoCompleteTextView positionInfomationEditText = null;
	// 车描述信息自动补全
	private AutoCompleteTextView carDescribeInfomationTextView = null;
	// 车牌号码自动补全
	private AutoCompleteTextView carNumInfomationTextView = null;
	// 手机号码自动补全
	private AutoCompleteTextView customeMobileTextView = null;
	// preferences
	private SharedPreferences sp = null;
	// 保存车位置信息输入记录
	private String car_position_infomation = "car_position_infomation";
	// 保存车描述信息输入记录
	private String car_describe_infomation = "car_describe_infomation";
	// 保存车牌号信息输入记录
	private String car_num_infomation = "car_num_infomation";
	// 保存手机号信息输入记录
	private String custome_mobile = "custome_mobile";
	// 支付类型
	private Spinner payTypeSpinner;
	// Built in onCreate from payType; spinner position i maps to pay_type i + 1.
	private ArrayAdapter<String> payTypeSpinnerAdapter;
	// 卡号
	private Spinner zbCardSpinner;
	// Rebuilt on each price result (message code 2) from payCard, so its rows line up index for
	// index with myCardBeans.
	private ArrayAdapter<String> zbCardSpinnerAdapter;
	// 次卡
	private Spinner CkCardSpinner;
	private String posStr;// 城市名称
	private String positionStr;// 用于存储用户输入的车位置信息
	private String carDescribe;// 用于存储用户输入的车描述信息
	private String carNum;// 用于存储用户输入的车牌号
	private String phone;// 用于存储用户输入的手机号码
	private String carWashEndTime;// 用户预约洗车的截止时间
	// Raise amount as text, re-read from carWashRaiseMoneyText at confirm time and parsed as a
	// float for the order and for the card balance check.
	private String raise_money;
	private double longitude;// 经度
	private double latitude;// 纬度
	private String position;// 位置信息
	private String cityString;
	private String washCarType;// 得到当前洗车的类型(即时洗车和预约洗车)
	private WasherClient client = null;
	private MyHandler myHandler = null;
	// Written by the confirm dialogs' worker threads and read afterwards by MyHandler for codes 1
	// and 5.
	private CarWashOrder carWashOrderBean = null;
	private CarWashPriceBean carWashPriceBean = null;
	private LinearLayout linearLayoutZbCard, linearLayoutCkCard, linearLayoutPayType;
	private TextView carWashPrice;
	private ImageView priceImg;
	// 加钱实现的变量
	private ImageButton minusImgBtn;
	private ImageButton plusImgBtn;
	private EditText carWashRaiseMoneyText;// 加价金额
	private String carWashPriceStr;// 洗车价格
	// 1, 2 or 3, set from the pay type spinner position plus one; 0 until the spinner first
	// reports a selection.
	private int pay_type;// 支付方式
	private Button call_customer_service;// 客服电话按钮
	private Button confirmBtn;// 确定按钮
	private Button resertBtn;// 重置按钮
	// Replaced by start_query and queryCurrentUserInfo on their worker threads; the card spinner
	// and handler code 8 index into it.
	private List<MyCardBean> myCardBeans = null;
	// Card labels built by start_query in the same order as myCardBeans, each holding the qrcode
	// and the balance on two lines.
	private String[] payCard;
	// Holds the price returned by queryCarWashPrice; the card balance checks add the raise amount
	// to it.
	private double company_balance;
	// Balance of the card picked in zbCardSpinner, compared against company_balance plus the
	// raise.
	private double balance;
	// Qrcode of the picked card, sent as the order's pay card when paying by card.
	private String pay_card;
	private TextView yuan_text;
	// Spinner labels; their order fixes the pay_type codes 1, 2 and 3 used throughout.
	private String[] payType = { "支付宝支付", "优洁卡支付", "次卡支付" };
	private Button backBtn;
	// Raw response of the signing request; order holds what ParseOrder makes of it, and a null
	// order is reported as code 3.
	private String ordString;
	private String order;
	private String subject;// 商品名称
	private String body;// 商品详情
	private String out_trade_no;// 订单ID号
	// Set by getOrderInfo to the price plus the whole part of the raise, then sent to the signing
	// request and put on the Product.
	double total_fee;// 商品金额
	// Passed to DialogUtils.createDateSelector; set back to true after most focus changes and
	// before each click-opened selector.
	public boolean mIsShowed = true;
	private EditText carWashEndTimeText;
	private ImageView timeView;
	private boolean isNetwork;
	private static final String IP = "203.0.113.19";
	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 10000;
	private boolean mIsHaveInput = false; // 是否已保存过输入记录
	private String telephoneStr = null;
	CarWashOrder bean = null;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwash_info);

		// Created here on the main thread, so the messages that workers send to it are handled on
		// that thread.
		myHandler = new MyHandler();
		client = new WasherClient();
		myCardBeans = new ArrayList<MyCardBean>();

		// "ishaveinput" in the "xx" preferences becomes true only after a confirm dialog's
		// positive button is pressed with the network up; when it is true, three fields are
		// prefilled with their newest saved entry.
		SharedPreferences SpIsHaveInput = getSharedPreferences("xx", 0);
		mIsHaveInput = SpIsHaveInput.getBoolean("ishaveinput", false);
		Log.d("carwashinfo", "mIsHaveInput=" + mIsHaveInput);
		// 输入记录的存储
		sp = this.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// The "TIME" preferences supply telephoneStr, which fills the phone field only when no
		// input flag is set.
		SharedPreferences spinnerSet = getSharedPreferences("TIME", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		// Location comes from the starting intent; missing "lon" and "lat" extras keep the default
		// 0.0, and "WashCarType" picks the "Timely" or "Appointment" flow.
		longitude = intent.getDoubleExtra("lon", longitude);
		latitude = intent.getDoubleExtra("lat", latitude);
		position = intent.getStringExtra("pos");
		cityString = intent.getStringExtra("cityString");
		washCarType = intent.getStringExtra("WashCarType");
		Log.d("carwashinfo", latitude + "");
		linearLayoutPayType = (LinearLayout) findViewById(R.id.linearLayoutPayType);
		linearLayoutZbCard = (LinearLayout) findViewById(R.id.linearLayoutZbCard);
		carDescribeInfomationTextView = (AutoCompleteTextView) findViewById(R.id.carDescribeInfomationText);
		// Index 0 is the most recently submitted value, because saveInput prepends new entries.
		if(mIsHaveInput){
			String a = getInput(car_describe_infomation)[0];
			Log.d("carwashinfo", "a=" + a);
			carDescribeInfomationTextView.setText(a);
		}

		// Stores the text in carDescribe and warns when the field is left empty; initData replaces
		// this listener when history exists, since a view keeps only one focus listener.
		carDescribeInfomationTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					carDescribe = carDescribeInfomationTextView.getText().toString();
				} else {
					carDescribe = carDescribeInfomationTextView.getText().toString();
					if (TextUtils.isEmpty(carDescribe)) {
						Toast.makeText(CarWashInfoActivity.this, "车辆描述不能为空，请重新输入！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		carNumInfomationTextView = (AutoCompleteTextView) findViewById(R.id.carNumInfomationText);
		if(mIsHaveInput){
			String b = getInput(car_num_infomation)[0];
			Log.d("carwashinfo", "b=" + b);
			carNumInfomationTextView.setText(b);
		}

		carNumInfomationTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(final Editable editable) {
				// Uppercases a plate typed in lowercase, checking only the last character against
				// ASCII 'a' (97) to 'z' (122). After 300 ms the whole text is replaced by its
				// upper-case form and the cursor moves to the end. The replacement fires this
				// watcher again, but the last character is then upper case, so nothing more is
				// posted. Example: typing "ab" ends as "AB". An empty text makes substring throw,
				// and the catch absorbs it.
				String temp;
				try {
					temp = editable.toString();
					String tem = temp.substring(temp.length() - 1, temp.length());
					char[] mid = tem.toCharArray();
					int lastChar = mid[0];
					if (lastChar >= 97 && lastChar <= 122) {
						new Handler().postDelayed(new Runnable() {
							@SuppressLint("DefaultLocale")
							public void run() {
								carNumInfomationTextView.setText(temp.toUpperCase());
								carNumInfomationTextView.setSelection(temp.length());// 设置光标在最后
							}
						}, 300);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		carNumInfomationTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					carNum = carNumInfomationTextView.getText().toString();
				} else {
					carNum = carNumInfomationTextView.getText().toString();
					if (TextUtils.isEmpty(carNum)) {
						Toast.makeText(CarWashInfoActivity.this, "车牌号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		positionInfomationEditText = (AutoCompleteTextView) findViewById(R.id.positionInfomationText);

		// telephoneStr is empty when nothing was stored under that key.
		telephoneStr = spinnerSet.getString("telephoneStr", "");

		customeMobileTextView = (AutoCompleteTextView) findViewById(R.id.customeMobileEdit);
		// The phone prefill prefers the newest saved phone and falls back to telephoneStr.
		if (mIsHaveInput) {
			String c = getInput(custome_mobile)[0];
			Log.d("carwashinfo", "c=" + c);
			customeMobileTextView.setText(c);
		} else {
			customeMobileTextView.setText(telephoneStr);
		}
		// FocusChange warns on an empty or non-11-character number when the field loses focus.
		customeMobileTextView.setOnFocusChangeListener(new FocusChange());

		positionInfomationEditText.setText(position);
		carWashPrice = (TextView) findViewById(R.id.carWashPrice);
		priceImg = (ImageView) findViewById(R.id.priceImg);
		yuan_text = (TextView) findViewById(R.id.yuan_text);
		// 得到相应的UI组件
		zbCardSpinner = (Spinner) findViewById(R.id.zbCardSpinner);
		payTypeSpinner = (Spinner) findViewById(R.id.payTypeSpinner);
		CkCardSpinner = (Spinner) findViewById(R.id.CkCardSpinner);
		linearLayoutCkCard = (LinearLayout) findViewById(R.id.linearLayoutCkCard);

		timeView = (ImageView) findViewById(R.id.timeView);
		carWashEndTimeText = (EditText) findViewById(R.id.carWashEndTime);

		// "Timely" hides the deadline picker and "Appointment" shows it; any other value leaves
		// the layout's own visibility.
		if ("Timely".equals(washCarType)) {
			timeView.setVisibility(View.GONE);
			carWashEndTimeText.setVisibility(View.GONE);
		} else if ("Appointment".equals(washCarType)) {
			timeView.setVisibility(View.VISIBLE);
			carWashEndTimeText.setVisibility(View.VISIBLE);
		}
		// 加钱实现的变量
		carWashRaiseMoneyText = (EditText) findViewById(R.id.carWashRaiseMoney);
		// Initial raise text from the layout; the confirm button reads it again before submitting.
		raise_money = carWashRaiseMoneyText.getText().toString();
		// 实现数据绑定
		// 添加监听器
		zbCardSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		zbCardSpinner.setVisibility(View.VISIBLE);

		CkCardSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		CkCardSpinner.setVisibility(View.VISIBLE);

		payTypeSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		payTypeSpinner.setVisibility(View.VISIBLE);
		payTypeSpinner.setAdapter(payTypeSpinnerAdapter);
		// Once this adapter is set, Android reports position 0 as selected after layout, which
		// sets pay_type to 1 and runs start_query for the first price.
		payTypeSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, payType);
		payTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		payTypeSpinner.setAdapter(payTypeSpinnerAdapter);

		// posStr keeps the text before the first 市 in cityString, and a name without 市 is kept
		// whole; it is the city sent to the price query.
		String[] pos = cityString.split("市");
		posStr = pos[0];
		// 减钱实现的onClick事件
		minusImgBtn = (ImageButton) findViewById(R.id.minusImgBtn);
		minusImgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Steps down by 2; parseInt needs the field to hold an integer. Example: 4 becomes
				// 2, then 0, after which only the toast shows.
				Integer temp = Integer.parseInt(carWashRaiseMoneyText.getText().toString());
				if (temp > 0) {
					temp -= 2;
					carWashRaiseMoneyText.setText("" + temp);
				} else {
					Toast.makeText(CarWashInfoActivity.this, "您当前的加价钱数为0，不能再减少了", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 加钱实现的onClick事件
		plusImgBtn = (ImageButton) findViewById(R.id.plusImgBtn);
		plusImgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Steps up by 2 while below 50: 48 becomes 50, and at 50 the toast refuses any
				// more.
				Integer temp = Integer.parseInt(carWashRaiseMoneyText.getText().toString());
				if (temp < 50) {
					temp += 2;
					carWashRaiseMoneyText.setText("" + temp);
				} else {
					Toast.makeText(CarWashInfoActivity.this, "您当前的加价钱数已是最大值50元，不能再增加了", Toast.LENGTH_LONG).show();
				}
			}
		});
		call_customer_service = (Button) findViewById(R.id.call_customer_service);
		call_customer_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 点击拨打客服的电话
				Uri uri = Uri.parse("tel:4000000000");
				// ACTION_CALL dials at once without the dialer's confirmation, and it needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				CarWashInfoActivity.this.startActivity(intent);
			}
		});
		// 确定按钮
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从EditText控件中捕捉用户输入的洗车信息
				positionStr = positionInfomationEditText.getText().toString();
				carDescribe = carDescribeInfomationTextView.getText().toString();
				carNum = carNumInfomationTextView.getText().toString();
				phone = customeMobileTextView.getText().toString();
				carWashPriceStr = carWashPrice.getText().toString();
				raise_money = carWashRaiseMoneyText.getText().toString();

				// 通过判断是否为空来提示用户
				if (TextUtils.isEmpty(positionStr)) {
					Toast.makeText(CarWashInfoActivity.this, "车辆位置信息不能为空，请重新输入！", Toast.LENGTH_LONG).show();
					positionInfomationEditText.requestFocus();
				} else if (TextUtils.isEmpty(carDescribe)) {
					Toast.makeText(CarWashInfoActivity.this, "车辆描述不能为空，请重新输入！", Toast.LENGTH_LONG).show();
					carDescribeInfomationTextView.requestFocus();
				} else if (TextUtils.isEmpty(carNum)) {
					Toast.makeText(CarWashInfoActivity.this, "车牌号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();
					carNumInfomationTextView.requestFocus();
				} else if (TextUtils.isEmpty(phone)) {
					Toast.makeText(CarWashInfoActivity.this, "手机号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();
					customeMobileTextView.requestFocus();
				} else if (phone.length() != 11) {
					Toast.makeText(CarWashInfoActivity.this, "手机号码输入有误，请重新输入！", Toast.LENGTH_LONG).show();
					customeMobileTextView.requestFocus();
				} else if (TextUtils.isEmpty(carWashPriceStr)) {
					Toast.makeText(CarWashInfoActivity.this, "洗车价格为空，不能发布洗车！", Toast.LENGTH_LONG).show();
					carWashPrice.requestFocus();
				} else {
					if ("Timely".equals(washCarType)) {
						carWaswhTimelyInfo();
					} else if ("Appointment".equals(washCarType)) {
						carWashEndTime = carWashEndTimeText.getText().toString();
						if (TextUtils.isEmpty(carWashEndTime)) {
							Toast.makeText(CarWashInfoActivity.this, "预约时间不能为空，请重新选择预约时间！", Toast.LENGTH_LONG).show();
							carWashEndTimeText.requestFocus();
						} else {
							if (carWashEndTime != null && !carWashEndTime.equals("")) {
								/** 验证日期 */
								String[] temps_ymd = carWashEndTime.split(" ")[0].split("-");
								int year = Integer.valueOf(temps_ymd[0]);
								int month = Integer.valueOf(temps_ymd[1]);
								int day = Integer.valueOf(temps_ymd[2]);
								if (!DialogUtils.isValidDate(year, month, day)) {
									Toast.makeText(CarWashInfoActivity.this,
											"预约洗车时间有误 ，请重新选择！", Toast.LENGTH_LONG).show();
									v.requestFocus();
									return;
								}

								// The deadline must be at least one hour ahead. Now plus one hour
								// is formatted to the minute and parsed back, which drops the
								// seconds. Example: at 14:20:45 the bound is 15:20, so 15:19 is
								// rejected and 15:20 passes, because after() is strict.
								Date carWashEndTime_date = getDate(carWashEndTime);
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Calendar calendar = Calendar.getInstance();
								calendar.add(Calendar.HOUR_OF_DAY, 1);
								String oneHourLaterTime = format.format(calendar.getTime());
								Date date;
								try {
									date = format.parse(oneHourLaterTime);
								} catch (ParseException e) {
									e.printStackTrace();
									return;
								}
								if (date.after(carWashEndTime_date)) {
									Toast.makeText(CarWashInfoActivity.this,
											"发布预约洗车时间不能低于当前一个小时 ，请重新选择！", Toast.LENGTH_LONG).show();
									carWashEndTimeText.requestFocus();
									return;
								}
							}
							// Reached only after both date checks pass.
							carWaswhAppointmentInfo();
						}
					}
				}
			}
		});
		// 重置按钮
		resertBtn = (Button) findViewById(R.id.resertBtn);
		resertBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset leaves the location, price, raise and pay type untouched.
				carDescribeInfomationTextView.setText("");
				carNumInfomationTextView.setText("");
				customeMobileTextView.setText("");
				carWashEndTimeText.setText("");
			}
		});
		backBtn = (Button) findViewById(R.id.carwash_info_btn_back);
		backBtn.setOnClickListener(this);

		// The click listener set here is replaced by the one that setEditTextListener installs
		// next.
		carWashEndTimeText.setOnClickListener(this);
		carWashEndTimeText.setCursorVisible(false);
		// 创建日期对话框,显示日期
		setEditTextListener(carWashEndTimeText);
		// initData runs last, so its history-aware listeners replace the focus listeners set above
		// whenever history exists.
		initData();
	}

	// Turns editText into a date field: TYPE_NULL keeps the soft keyboard away, gaining focus or a
	// click opens DialogUtils.createDateSelector seeded with the current text, and losing focus
	// closes mDialog and repeats the confirm button's empty and one-hour checks as warnings only.
	public void setEditTextListener(EditText editText) {
		// 禁止键盘弹出
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String time = ((EditText) v).getText().toString().trim();
				if (hasFocus) {
					DialogUtils.createDateSelector(CarWashInfoActivity.this, mDialog, (EditText) v, mIsShowed, time);
				} else {
					DialogUtils.destroyDialog(mDialog);
					if (TextUtils.isEmpty(time)) {
						Toast.makeText(CarWashInfoActivity.this, "预约时间不能为空，请重新选择预约时间！", Toast.LENGTH_LONG).show();
						return;
					}
					if (time != null && !time.equals("")) {
						Date carWashEndTime_date = getDate(time);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.HOUR_OF_DAY, 1);
						String oneHourLaterTime = format.format(calendar.getTime());
						Date date;
						try {
							date = format.parse(oneHourLaterTime);
						} catch (ParseException e) {
							e.printStackTrace();
							return;
						}
						if (date.after(carWashEndTime_date)) {
							Toast.makeText(CarWashInfoActivity.this,
									"发布预约洗车时间不能低于当前一个小时 ，请重新选择！", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				// Skipped by the early returns for an empty value, a parse failure or a too-early
				// time.
				mIsShowed = true;
			}
		});

		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsShowed = true;
				String time = ((EditText) v).getText().toString();
				DialogUtils.createDateSelector(CarWashInfoActivity.this, mDialog, (EditText) v, mIsShowed, time);
			}
		});
	}

	// Runs on a new thread each time a pay type is picked. It queries the price for posStr with
	// type "13", the pay_type and, when user "6" is non-empty, that value as the customer id. It
	// then loads the user's cards into myCardBeans and payCard. It posts code 2 with the price, or
	// an empty code 2 on CarWashException; a null price bean posts nothing.
	public void start_query() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CarWashPriceBean bean = new CarWashPriceBean();
				bean.setCity_name(posStr);
				bean.setType("13");
				// Any value other than 1, 2 or 3 leaves the bean's pay type unset.
				if (pay_type == 1) {
					bean.setPay_Type(1);
				} else if (pay_type == 2) {
					bean.setPay_Type(2);
				} else if (pay_type == 3) {
					bean.setPay_Type(3);
				}

				if (UserControl.getUser("6") != null && !"".equals(UserControl.getUser("6"))) {
					bean.setCus_id(Long.parseLong(UserControl.getUser("6")));
				}
				try {
					// 根据当前城市为查询条件查询洗车价格
					carWashPriceBean = client.queryCarWashPrice(bean);
					if (carWashPriceBean != null) {
						company_balance = carWashPriceBean.getPrice();
						try {
							myCardBeans = client.queryCurrentMyCardInfo(UserControl.getUser("6"));
							payCard = new String[myCardBeans.size()];
							for (int i = 0; i < myCardBeans.size(); i++) {
								double banlance = myCardBeans.get(i).getBalance();
								String qrcode = myCardBeans.get(i).getQrcode();
								payCard[i] = "卡号：" + qrcode + "\r\n" + "余额：" + banlance;
							}
						} catch (BridgeException e) {
							e.printStackTrace();
							myCardBeans = new ArrayList<MyCardBean>();
							payCard = new String[0];
						}
						Message msg;
						msg = Message.obtain();
						msg.what = 2;
						// msg.obj carries the price as a boxed Double, and MyHandler shows it as
						// text.
						msg.obj = company_balance;
						myHandler.sendMessage(msg);
					}
				} catch (CarWashException e) {
					// 如果请求网络不成功，则向主线程发送一个空消息
					myHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/*
	 * 输入数据
	 */
	private void initData() {
		// All four histories get the same treatment: at most the five newest entries fill the
		// dropdown, its height is fixed at 150 once there are more than two, suggestions start
		// after one character, and focus or a click shows the list. Example: seven saved positions
		// give a five-row list, two give a two-row list at the default height. An empty history
		// leaves the field without an adapter.
		String[] positionArray = getInput(car_position_infomation);
		if (positionArray != null && positionArray.length > 0) {
			int i1 = 0;
			if (positionArray.length > 5) {
				i1 = 5;
			} else {
				i1 = positionArray.length;
			}
			String[] historys = new String[i1];
			System.arraycopy(positionArray, 0, historys, 0, i1);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					historys);
			positionInfomationEditText.setAdapter(adapter);
			if (i1 > 2) {
				positionInfomationEditText.setDropDownHeight(150);
			}
			positionInfomationEditText.setThreshold(1);
			// 当焦点获得时，自动弹出下拉列表提示
			positionInfomationEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus) {
						view.showDropDown();
					}
				}
			});
			// 点击下拉提示
			positionInfomationEditText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AutoCompleteTextView view = (AutoCompleteTextView) arg0;
					view.showDropDown();
				}
			});
		}

		// The phone and car listeners below keep the empty and 11-character warnings besides
		// showing the list, because they replace the ones set in onCreate.
		String[] phoneArray = getInput(custome_mobile);
		if (phoneArray != null && phoneArray.length > 0) {
			int i1 = 0;
			if (phoneArray.length > 5) {
				i1 = 5;
			} else {
				i1 = phoneArray.length;
			}
			String[] historys = new String[i1];
			System.arraycopy(phoneArray, 0, historys, 0, i1);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					historys);
			customeMobileTextView.setAdapter(adapter);
			if (i1 > 2) {
				customeMobileTextView.setDropDownHeight(150);
			}
			customeMobileTextView.setThreshold(1);
			// 当焦点获得时，自动弹出 下拉列表提示
			customeMobileTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus) {
						view.showDropDown();
					} else {
						phone = customeMobileTextView.getText().toString();
						if (TextUtils.isEmpty(phone)) {
							Toast.makeText(CarWashInfoActivity.this, "手机号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();
						} else if (phone.length() != 11) {
							Toast.makeText(CarWashInfoActivity.this, "手机号码输入有误，请重新输入！", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			customeMobileTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AutoCompleteTextView view = (AutoCompleteTextView) arg0;
					view.showDropDown();
				}
			});
		}
		String[] carFDescribeInfomationArray = getInput(car_describe_infomation);
		if (carFDescribeInfomationArray != null && carFDescribeInfomationArray.length > 0) {
			int i1 = 0;
			if (carFDescribeInfomationArray.length > 5) {
				i1 = 5;
			} else {
				i1 = carFDescribeInfomationArray.length;
			}
			String[] historys = new String[i1];
			System.arraycopy(carFDescribeInfomationArray, 0, historys, 0, i1);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					historys);
			carDescribeInfomationTextView.setAdapter(adapter);
			if (i1 > 2) {
				carDescribeInfomationTextView.setDropDownHeight(150);
			}
			carDescribeInfomationTextView.setThreshold(1);
			// 当焦点获得时，自动弹出 下拉列表提示
			carDescribeInfomationTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus) {
						view.showDropDown();
					} else {
						carDescribe = carDescribeInfomationTextView.getText().toString();
						if (TextUtils.isEmpty(carDescribe)) {
							Toast.makeText(CarWashInfoActivity.this, "车辆描述不能为空，请重新输入！", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			carDescribeInfomationTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AutoCompleteTextView view = (AutoCompleteTextView) arg0;
					view.showDropDown();
				}
			});
		}
		String[] carNumInfomationArray = getInput(car_num_infomation);
		if (carNumInfomationArray != null && carNumInfomationArray.length > 0) {
			int i1 = 0;
			if (carNumInfomationArray.length > 5) {
				i1 = 5;
			} else {
				i1 = carNumInfomationArray.length;
			}
			String[] historys = new String[i1];
			System.arraycopy(carNumInfomationArray, 0, historys, 0, i1);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
					historys);
			carNumInfomationTextView.setAdapter(adapter);
			if (i1 > 2) {
				carNumInfomationTextView.setDropDownHeight(150);
			}
			carNumInfomationTextView.setThreshold(1);
			// 当焦点获得时，自动弹出 下拉列表提示
			carNumInfomationTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus) {
						view.showDropDown();
					} else {
						carNum = carNumInfomationTextView.getText().toString();
						if (TextUtils.isEmpty(carNum)) {
							Toast.makeText(CarWashInfoActivity.this, "车牌号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			carNumInfomationTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AutoCompleteTextView view = (AutoCompleteTextView) arg0;
					view.showDropDown();
				}
			});
		}
	}

	/*
	 * 从SharedPreferences中读取输入信息
	 */
	private String[] getInput(String field) {
		// Returns null for a missing or empty key, otherwise the comma-split entries, newest
		// first. The trailing comma left by saveInput adds no empty last entry, because
		// String.split drops trailing empty strings.
		String history = sp.getString(field, "");
		return TextUtils.isEmpty(history) ? null : history.split(",");
	}

	// Prepends a non-empty value with a comma after it and commits synchronously. Example: the
	// history "A,B," with the value "C" becomes "C,A,B,". A value already present with a comma
	// after it is not added again and keeps its old place.
	private void saveInput(String field, AutoCompleteTextView autoEdit) {
		String value = autoEdit.getText().toString();
		if (!TextUtils.isEmpty(value)) {
			String history = sp.getString(field, "");
			String tmp = value + ",";
			if (!history.contains(tmp)) {
				history = value + "," + history;
				sp.edit().putString(field, history).commit();
			}
		}
	}

	// Parses "yyyy-MM-dd HH:mm"; text that does not match is logged and gives null.
	private Date getDate(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date carWashEndTime_date = null;
		try {
			carWashEndTime_date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return carWashEndTime_date;
	}

	// On confirm with the network up, starts a worker that builds and submits the order. At the
	// same time the UI thread saves the four inputs and sets "ishaveinput", whatever the
	// submission's outcome. Without a network only AppUtils.netSettingDialog is shown and nothing
	// is saved.
	private void carWaswhAppointmentInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("预约洗车");
		String msg = "确定要发布预约洗车信息吗?";
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 判断网络
				if (!AppUtils.checkNet(CarWashInfoActivity.this)) {
					AppUtils.netSettingDialog(CarWashInfoActivity.this);
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							carWashOrderBean = new CarWashOrder();
							// 调用账户模块的方法获得用户的客户端编号
							carWashOrderBean.setCus_id(Long.parseLong(UserControl.getUser("6")));
							carWashOrderBean.setCus_uname(UserControl.getUser("7"));
							carWashOrderBean.setCar_describe(carDescribe);
							carWashOrderBean.setCar_num(carNum);
							carWashOrderBean.setLat(String.valueOf(latitude));
							carWashOrderBean.setLgt(String.valueOf(longitude));
							carWashOrderBean.setPosition(positionStr);
							// Appointment orders use status 1 and car_wash_status 2, where the
							// timely flow uses 0 and 1.
							carWashOrderBean.setStatus(1);
							carWashOrderBean.setCus_mobile(phone);
							carWashOrderBean.setOpreate_type(8);
							carWashOrderBean.setOrder_type(1);
							carWashOrderBean.setCar_wash_status(2);
							if (null != carWashEndTime && !carWashEndTime.equals("")) {
								carWashOrderBean.setDeadline(getDate(carWashEndTime));
							}
							if (null != raise_money && !raise_money.equals("")) {
								carWashOrderBean.setRaise_money(Float.valueOf(raise_money));
							}
							// Pay type 1 takes the displayed price as it is; type 3 records a
							// price of 0.
							if (pay_type == 1) {
								carWashOrderBean.setPay_type(pay_type);
								carWashOrderBean.setPrice(Float.valueOf(carWashPriceStr));
							} else if (pay_type == 2) {
								// Card payment needs the card row to be visible;
								// SpinnerSelectedListener hides it when the user has no cards, so
								// that case ends here with code 4.
								if (linearLayoutZbCard.getVisibility() == View.GONE) {
									Message msg;
									msg = Message.obtain();
									msg.what = 4;
									myHandler.sendMessage(msg);
									return;
								}
								// Price plus raise must not exceed the picked card's balance.
								// Example: price 30, raise 4 and balance 32 give 34 > 32, so code
								// 6 offers a top-up and no order is sent.
								if (null != raise_money && !raise_money.equals("")) {
									float raiseMoney = Float.parseFloat(raise_money);
									int lowBalance = 0;
									lowBalance = (company_balance + raiseMoney > balance & linearLayoutZbCard.getVisibility() == View.VISIBLE) ? 1
											: 0;
									if (lowBalance == 1) {
										Message msg;
										msg = Message.obtain();
										msg.what = 6;
										myHandler.sendMessage(msg);
										return;
									}
									carWashOrderBean.setPay_card(pay_card);
									carWashOrderBean.setPay_type(pay_type);
									Float priceF = Float.valueOf(carWashPriceStr);
									carWashOrderBean.setPrice(priceF);
								}
							} else if (pay_type == 3) {
								carWashOrderBean.setPay_type(pay_type);
								carWashOrderBean.setPrice(0f);
							}

							// Alipay orders are not stored here. getOrderInfo fills the trade
							// fields, the signing endpoint on the host named by the system
							// property "carwasher.host.carwash" gets them with subject and body
							// URL-encoded, and ParseOrder's result picks code 1 or code 3.
							if (pay_type == 1) {
								getOrderInfo();
								String uriAPI = "http://" + System.getProperty("carwasher.host.carwash", "www.carwash.example") + "/index.php?m=Alipayapi&a=get_sign&out_trade_no=" + out_trade_no
										+ "&subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body) + "&total_fee=" + total_fee;
								ordString = PostGet.executePost(uriAPI);
								ParseOrder parse = new ParseOrder();
								Log.v("aaa", "ordString");
								order = parse.parse(ordString);
								Message msg;
								msg = Message.obtain();
								msg.what = order == null ? 3 : 1;
								myHandler.sendMessage(msg);
								
							} else {
								try {
									// Other pay types store the order through
									// client.addbCarWashsInfo and copy the server's id, order id
									// and times back onto carWashOrderBean before code 1; a null
									// result or a CarWashException gives code 3.
									CarWashOrder bean = client.addbCarWashsInfo(carWashOrderBean);
									if (null != bean) {
										carWashOrderBean.setId(bean.getId());
										carWashOrderBean.setOrder_id(bean.getOrder_id());
										carWashOrderBean.setCreate_time(bean.getCreate_time());
										carWashOrderBean.setUpdate_time(bean.getUpdate_time());
										Message msg;
										msg = Message.obtain();
										msg.what = 1;
										myHandler.sendMessage(msg);
									} else {
										myHandler.sendEmptyMessage(3);
									}
								} catch (CarWashException e) {
									e.printStackTrace();
									myHandler.sendEmptyMessage(3);
								}
							}
						}
					}).start();

					// 存入用户输入的车位置信息
					saveInput(car_position_infomation, positionInfomationEditText);
					// 存入用户输入的车描述信息
					saveInput(car_describe_infomation, carDescribeInfomationTextView);
					// 存入用户输入的车牌信息
					saveInput(car_num_infomation, carNumInfomationTextView);
					// 存入用户输入的手机信息
					saveInput(custome_mobile, customeMobileTextView);
					SharedPreferences s = getSharedPreferences("xx", MODE_APPEND);
					SharedPreferences.Editor editor = s.edit();
					editor.putBoolean("ishaveinput", true);
					editor.commit();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}


	/**
	 * create the order
	 */
	public void getOrderInfo() {
		// Reads the raise from carWashOrderBean, so it has to run after the worker has filled the
		// bean.
		out_trade_no = getOutTradeNo();
		/**
		 * 商品名称
		 */
		subject = "优洁洗车";

		/**
		 * 商品详情
		 */
		body = "示例汽车服务公司推出的上门洗车服务";
		/**
		 * 商品金额
		 */

		total_fee = convert(carWashPriceStr, carWashOrderBean.getRaise_money());
		Log.v("aaa", total_fee + "");
	}
	
	// Adds the raise, cut to its whole part by the int cast, to the parsed price. Example: "25.0"
	// with 6.9f gives 31.0. parseDouble throws on text that is not a number.
	public double convert(String str,float f){
		Double price = Double.parseDouble(str);
		int s = (int) f;
		double v = price+s;
		Log.v("aaa",v + "");
		return v;
	}

	// Joins the ten digits of the "MMddHHmmss" time with the text of a random int and keeps the
	// first 15 characters. Example: a random value of 123456789 adds "12345" after the ten time
	// digits, and a negative int puts "-" in the eleventh place.
	String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);
		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}
	
	// Works like the appointment flow except that the order has status 0 and car_wash_status 1,
	// there is no card-row check, and every pay type is stored through addbCarWashsInfo, with
	// success giving code 5.
	private void carWaswhTimelyInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("即时洗车");
		String msg = "确定要即时洗车吗?";
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 判断网络
				if (!AppUtils.checkNet(CarWashInfoActivity.this)) {
					AppUtils.netSettingDialog(CarWashInfoActivity.this);
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							carWashOrderBean = new CarWashOrder();
							// 调用账户模块的方法获得用户的客户端编号
							carWashOrderBean.setCus_id(Long.parseLong(UserControl.getUser("6")));
							carWashOrderBean.setCus_uname(UserControl.getUser("7"));
							carWashOrderBean.setCar_describe(carDescribe);
							carWashOrderBean.setCar_num(carNum);
							carWashOrderBean.setLat(String.valueOf(latitude));
							carWashOrderBean.setLgt(String.valueOf(longitude));
							carWashOrderBean.setPosition(positionStr);
							carWashOrderBean.setStatus(0);
							carWashOrderBean.setCus_mobile(phone);
							carWashOrderBean.setOpreate_type(8);
							carWashOrderBean.setOrder_type(1);
							carWashOrderBean.setCar_wash_status(1);
							if (null != carWashEndTime && !carWashEndTime.equals("")) {
								carWashOrderBean.setDeadline(getDate(carWashEndTime));
							}
							if (null != raise_money && !raise_money.equals("")) {
								carWashOrderBean.setRaise_money(Float.valueOf(raise_money));
							}
							if (pay_type == 1) {
								carWashOrderBean.setPay_type(pay_type);
								carWashOrderBean.setPrice(Float.valueOf(carWashPriceStr));
							} else if (pay_type == 2) {
								if (null != raise_money && !raise_money.equals("")) {
									float raiseMoney = Float.parseFloat(raise_money);
									// Same balance rule as the appointment flow, without the card
									// row visibility check.
									if (company_balance + raiseMoney > balance) {
										Message msg;
										msg = Message.obtain();
										msg.what = 6;
										myHandler.sendMessage(msg);
										return;
									}
									carWashOrderBean.setPay_card(pay_card);
									carWashOrderBean.setPay_type(pay_type);
									Float priceF = Float.valueOf(carWashPriceStr);
									carWashOrderBean.setPrice(priceF);
								}
							} else if (pay_type == 3) {
								carWashOrderBean.setPay_type(pay_type);
								carWashOrderBean.setPrice(0f);
							}
							try {
								CarWashOrder bean = client.addbCarWashsInfo(carWashOrderBean);
								if(null != bean){
									carWashOrderBean.setId(bean.getId());
									carWashOrderBean.setOrder_id(bean.getOrder_id());
									carWashOrderBean.setCreate_time(bean.getCreate_time());
									carWashOrderBean.setUpdate_time(bean.getUpdate_time());
									Message msg;
									msg = Message.obtain();
									msg.what = 5;
									myHandler.sendMessage(msg);
								} else {
									myHandler.sendEmptyMessage(3);
								}
							} catch (CarWashException e) {
								e.printStackTrace();
								myHandler.sendEmptyMessage(3);
							}
						}
					}).start();

					// 存入用户输入的车位置信息
					saveInput(car_position_infomation, positionInfomationEditText);
					// 存入用户输入的车描述信息
					saveInput(car_describe_infomation, carDescribeInfomationTextView);
					// 存入用户输入的车牌信息
					saveInput(car_num_infomation, carNumInfomationTextView);
					// 存入用户输入的手机信息
					saveInput(custome_mobile, customeMobileTextView);
					SharedPreferences s = getSharedPreferences("xx", MODE_APPEND);
					SharedPreferences.Editor editor = s.edit();
					editor.putBoolean("ishaveinput", true);
					editor.commit();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	// Phone focus listener used when no phone history exists: it records phone and warns when the
	// field is left empty or not 11 characters long.
	class FocusChange implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				phone = customeMobileTextView.getText().toString();
			} else {
				phone = customeMobileTextView.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(CarWashInfoActivity.this, "手机号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();
				} else if (phone.length() != 11) {
					Toast.makeText(CarWashInfoActivity.this, "手机号码输入有误，请重新输入！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Handles only the back button; the deadline field's click goes to the listener from
	// setEditTextListener.
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.carwash_info_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	// The positive button of the low-balance dialog (code 6) comes here to load the cards for a
	// top-up.
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// 查询当前用户的卡信息
		queryCurrentUserInfo();
	}

	// Shows a progress dialog, then loads the cards on a worker. A non-empty list gives code 8, an
	// empty or null list code 7 and a BridgeException code 9, and MyHandler closes the dialog for
	// each of them.
	private void queryCurrentUserInfo() {
		DialogUtils.showProgressDialog(CarWashInfoActivity.this, "数据加载中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					myCardBeans = client.queryCurrentMyCardInfo(UserControl.getUser("6"));
					if (null != myCardBeans && myCardBeans.size() != 0) {
						Message msg;
						msg = Message.obtain();
						msg.what = 8;
						myHandler.sendMessage(msg);
					} else {
						myHandler.sendEmptyMessage(7);
					}
				} catch (BridgeException e) {
					myHandler.sendEmptyMessage(9);
					e.printStackTrace();
				}
			}
		}).start();
	}

	// Workers reach the views only through these codes. 1 means submitted or signed, 2 a price
	// result, 3 a failure, 4 no card, 5 a timely order stored, 6 low balance, and 7 to 9 the card
	// lookup results.
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Code 1 is shared. With pay_type 1 the signed order is ready and the payment
				// screen opens; otherwise the appointment order was stored and the history list
				// replaces this screen.
				if (pay_type == 1) {
					Product product = new Product();
					List<CarWashOrder> dataList = new ArrayList<CarWashOrder>();
					dataList.add(carWashOrderBean);
					product.setDataList(dataList);
					product.setOrderInfo(order);
					product.setSubject(subject);	
					product.setBody(body);
					product.setOut_trade_no(out_trade_no);
					product.setTotal_fee(total_fee + "");
					SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The deadline is set only when one was entered, which the appointment flow
					// requires before it reaches this point.
					String timeString = sim.format(carWashOrderBean.getDeadline());
					product.setTime(timeString);
					product.setPosition(carWashOrderBean.getPosition());
					// 跳转到支付页面
					Intent intent = new Intent(CarWashInfoActivity.this, AlixPayActivity.class);
					CarWashInfoActivity.this.startActivity(intent);
					break;
				} else{
					Toast.makeText(CarWashInfoActivity.this, "洗车信息发布成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(CarWashInfoActivity.this, CarWashHistoryListActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			case 2:
				if (msg.obj == null) {
					// the price query failed: no price, so no order goes out until a query answers
					carWashPrice.setText("");
					break;
				}
				// Shows the price and gives the card spinner a fresh adapter built from payCard.
				carWashPrice.setText(String.valueOf(msg.obj));
				zbCardSpinnerAdapter = new ArrayAdapter<String>(CarWashInfoActivity.this, R.layout.simple_spinner_item, payCard);
				zbCardSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				zbCardSpinner.setAdapter(zbCardSpinnerAdapter);
				break;

			case 3:
				// Covers a null result, a CarWashException or a failed signing parse.
				Toast.makeText(CarWashInfoActivity.this, "洗车信息发布失败", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(CarWashInfoActivity.this, "对不起，您还没有购买优洁卡，请选择支付宝支付", Toast.LENGTH_LONG).show();
				break;
			case 5:
					// Passes the stored order as a serializable extra to LookWasherActivity; this
					// activity stays open underneath.
					Intent intent =new Intent();
					intent.setClass(CarWashInfoActivity.this, LookWasherActivity.class);
					// 传递数据对象
					intent.putExtra("clientCarWashOrder", carWashOrderBean);
					startActivity(intent);
					break;
			case 6:
				// This activity is the dialog's positive listener, so confirming leads to
				// queryCurrentUserInfo.
				AlertDialog.Builder builder = new AlertDialog.Builder(CarWashInfoActivity.this);
				builder.setTitle("优洁卡充值");
				String msString = "您优洁卡余额不足，点击确定，进行充值";
				builder.setMessage(msString);
				builder.setPositiveButton("确定", CarWashInfoActivity.this);
				builder.setNegativeButton("取消", null);// 显示警告信息
				builder.create().show();
				break;
			case 7:
				DialogUtils.closeProgressDialog();
				Toast.makeText(CarWashInfoActivity.this, "暂无优洁卡", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				DialogUtils.closeProgressDialog();
				Intent zbintent = new Intent(CarWashInfoActivity.this, ZbCardPayActivity.class);
				Bundle bundle = new Bundle();
				// getSelectedItemPosition returns -1 when nothing is selected, so Math.max falls
				// back to the first card.
				MyCardBean myCardBean = myCardBeans.get(Math.max(0, zbCardSpinner.getSelectedItemPosition()));
				bundle.putSerializable("myCardBean", myCardBean);
				zbintent.putExtra("bundle", bundle);
				startActivity(zbintent);
				break;
			case 9:
				DialogUtils.closeProgressDialog();
				AppUtils.netSettingDialog(CarWashInfoActivity.this);
				break;
			default:
				break;

			}
		}
	}

	private MyCardBean myCardBean = new MyCardBean();

	/**
	 * 动态绑定
	 */
	class SpinnerSelectedListener implements OnItemSelectedListener {
		/**
		 * For the pay type spinner, each pick reruns start_query and shows or hides the card row
		 * and the price views, and type 3 hides the price. For the card spinner, the row index
		 * picks the entry at the same position in myCardBeans.
		 */
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long id) {
			int vid = arg0.getId();
			switch (vid) {
			case R.id.payTypeSpinner:
				pay_type = arg2 + 1;
				if (pay_type == 1) {
					start_query();
					linearLayoutZbCard.setVisibility(View.GONE);
					linearLayoutCkCard.setVisibility(View.GONE);
					linearLayoutPayType.setVisibility(View.VISIBLE);
					priceImg.setVisibility(View.VISIBLE);
					carWashPrice.setVisibility(View.VISIBLE);
					yuan_text.setVisibility(View.VISIBLE);
				} else if (pay_type == 2) {
					linearLayoutZbCard.setVisibility(View.VISIBLE);
					priceImg.setVisibility(View.VISIBLE);
					carWashPrice.setVisibility(View.VISIBLE);
					yuan_text.setVisibility(View.VISIBLE);
					// payCard stays as start_query's thread fills it: a fresh empty array here could reach its adapter
					if (myCardBeans.size() <= 0) {
						Toast.makeText(CarWashInfoActivity.this, "对不起，您还没有购买优洁卡，请选择支付宝支付", Toast.LENGTH_SHORT).show();
						linearLayoutZbCard.setVisibility(View.GONE);
					} else {
						if (myCardBeans.size() > 0) {
							linearLayoutZbCard.setVisibility(View.VISIBLE);
						}
					}
					start_query();
				} else if (pay_type == 3) {
					start_query();
					linearLayoutZbCard.setVisibility(View.GONE);
					priceImg.setVisibility(View.GONE);
					carWashPrice.setVisibility(View.GONE);
					yuan_text.setVisibility(View.GONE);
				}
				break;
			case R.id.zbCardSpinner:
				// arg2 indexes myCardBeans safely because payCard was built from that list in the
				// same order.
				balance = myCardBeans.get(arg2).getBalance();
				// the card chosen pays; the confirm button checks its balance against the amount then
				pay_card = myCardBeans.get(arg2).getQrcode();
				break;
			default:
				break;
			}
		}

		/**
		 * With nothing selected, pay_type, balance and pay_card keep their last values.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
