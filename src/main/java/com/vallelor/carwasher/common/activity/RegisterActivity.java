/*
 * Registration screen. onCreate starts a worker thread that fetches the company list, and mHandler
 * later fills the city spinner from it; the chosen position sets company_id. The register button
 * checks the fields in a fixed order and stops at the first failure with a toast and a focus
 * request. Only when all checks pass does it build a User and send it on a second worker thread.
 * Both threads report to mHandler by what-code. A reply of type "1" stores the time and phone
 * number in the TIME preferences, opens CreateZbcardPwdDialogAtivity and finishes this activity.
 */
package com.vallelor.carwasher.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.bean.CompanyBean;
import com.vallelor.carwasher.bridge.bean.User;
import com.vallelor.carwasher.bridge.bean.YQMessage;
import com.vallelor.carwasher.bridge.dialog.CreateZbcardPwdDialogAtivity;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.utils.AppManager;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 注册界面
 */
@SuppressLint({"HandlerLeak","SimpleDateFormat"})
public class RegisterActivity extends Activity implements View.OnClickListener{
	private EditText accountsEditText,passwordEditText,
				confirmpasswordEditText,addressEditText,
				telephoneEditText,ageEditText;
	private Spinner spinner_City;
	private ArrayAdapter<String> adapter;
	private RadioGroup sex;
	private Button registerButton;
	private List<CompanyBean> companyBeanList ;
	private List<String> list ;
	private BridgeClient bridgeClient;
	private YQMessage ms=null;
	// Set from the spinner's onItemSelected; it stays 0 until that runs, and a register sent
	// before then carries 0.
	private int company_id;
	// Kept as a field so the handler can save the number the user registered with; each click
	// overwrites it.
	private String telephoneStr;
	private long exitTime = 0;
	private SharedPreferences spPreferences;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_common_register);
		//记录注册成功后保存时间
		spPreferences = getSharedPreferences("TIME", 0);
		
		bridgeClient = new BridgeClient();
		companyBeanList = new ArrayList<CompanyBean>();
		
		// The fetch starts before list exists and before the views are bound. This works because
		// mHandler runs on this same main thread and cannot take code 3 until onCreate has
		// returned.
		queryAllCompany();
		
		list = new ArrayList<String>();
		initDatas();
	}
	
	private void initDatas() {
		accountsEditText = (EditText) findViewById(R.id.accounts);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmpasswordEditText = (EditText) findViewById(R.id.confirmpassword);
		spinner_City = (Spinner) findViewById(R.id.spinner_City);
		addressEditText = (EditText) findViewById(R.id.address);
		telephoneEditText = (EditText) findViewById(R.id.telephone);
		ageEditText = (EditText) findViewById(R.id.ageText);
		sex = (RadioGroup) findViewById(R.id.sexRegister);
		registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerButton:
			getRegisterBtnListener();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按分支选择判断用户信息输入
	 */
	private void getRegisterBtnListener() {
		final String accountsStr = accountsEditText.getText().toString().trim();
		String passwordStr = passwordEditText.getText().toString().trim();
		String confirmpasswordStr = confirmpasswordEditText.getText()
				.toString().trim();
		String addressStr = addressEditText.getText().toString().trim();
		telephoneStr = telephoneEditText.getText().toString().trim();
		String ageStr = ageEditText.getText().toString().trim();
		// 获取到选择按钮的id
		int radioButtonId = sex.getCheckedRadioButtonId();
		// getCheckedRadioButtonId()返回值就是你选择的RadioButton的id值。 findViewById获取到该项
		RadioButton radioButton = (RadioButton) findViewById(radioButtonId);
		// The sex value sent is the checked RadioButton's tag string, not its label.
		final String sexStr = radioButton.getTag().toString();

		// 判断输入用户名
		if (TextUtils.isEmpty(accountsStr)) {
			Toast.makeText(this, "用户名不能为空，请重新输入！", Toast.LENGTH_SHORT).show();
			accountsEditText.requestFocus();
			// 判断用户名长度在2-20位字符之间
		} else if (!(accountsStr.length() >= 2 && accountsStr.length() <= 20)) {
			Toast.makeText(this, "用户名长度在2-20位字符之间，请重新输入！", Toast.LENGTH_SHORT).show();
			accountsEditText.requestFocus();
			// 判断输入密码
		} else if (TextUtils.isEmpty(passwordStr) || !passwordStr.matches("[0-9a-zA-Z]{6,10}$")) {
			// matches() must cover the whole string, so the password has to be 6 to 10 ASCII
			// letters or digits; for example "abc12" (5 characters) and "abc12!x" (has "!") both
			// land here.
			Toast.makeText(this, "密码为空或者输入有误，请重新输入！", Toast.LENGTH_SHORT).show();
			passwordEditText.requestFocus();
		} else if (!(passwordStr.length() >=6 && passwordStr.length() <= 10)) {
			// 密码长度不在6-10位之间时不做提示
			// 判断确认密码是否为空
		} else if (TextUtils.isEmpty(confirmpasswordStr) || !passwordStr.equals(confirmpasswordStr)) {
			// Both values are trimmed before comparing, so "abc123 " typed in the confirm field
			// still equals "abc123".
			Toast.makeText(this, "确认密码为空或者确认密码和密码输入不一致，请重新输入！", Toast.LENGTH_SHORT).show();
			confirmpasswordEditText.requestFocus();
			// 判断地址输入不能为空
		} else if (TextUtils.isEmpty(addressStr)) {
			Toast.makeText(this, "地址不能为空，请重新输入！", Toast.LENGTH_SHORT).show();
			addressEditText.requestFocus();
		} else if (TextUtils.isEmpty(telephoneStr)) {
			Toast.makeText(this, "手机号码不能为空，请重新输入！", Toast.LENGTH_SHORT).show();
			telephoneEditText.requestFocus();
		} else if (!(telephoneStr.length() == 11)) {
			// Only the length is tested here, so any 11-character value passes this step.
			Toast.makeText(this, "手机号码输入有误，请重新输入！", Toast.LENGTH_SHORT).show();
			telephoneEditText.requestFocus();
		} else {

			// Reached only when every check above passed; each failure branch ends the method
			// after one toast and a focus request.
			final User user = new User();
			user.setAccount(accountsStr);
			user.setPassword(passwordStr);
			user.setCompanyid(company_id);
			user.setOperation("register");
			if(!ageStr.equals("")){
				// A blank age field is sent as 0; a filled one is parsed as an int.
				user.setAge(Integer.parseInt(ageStr));	
			}else{
				user.setAge(0);	
			}
			
			user.setSex(sexStr);
			user.setMobile(telephoneStr);
			user.setAddress(addressStr);
			// 用户注册外部用户
			user.setType("1");
			// 用户注册目标平台为管理平台
			user.setTarget(1);

			// The network call runs off the main thread; the result comes back to mHandler so the
			// UI is touched only there.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Message codes: 2 means a network or bridge failure, 3 means the company
						// list arrived, 4 means no register reply, and 5 means a register reply was received.
						ms=bridgeClient.sendRegisterInfo(user);
					if(ms == null){
						mHandler.sendEmptyMessage(4);
					}
					else {
						Message msg = Message.obtain();
						msg.what = 5;
						msg.obj = ms;
						mHandler.sendMessage(msg);
						
					}

					} catch (BridgeException e) {
						Message m = new Message();
						m.what = 2;
						mHandler.sendMessage(m);
					}
				}
			}).start();
		}
	}
	/**
	 * 查询所有注册的公司
	 */
	private void queryAllCompany() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CompanyBean companyBean = new CompanyBean();
				companyBean.setType(111);
				try {
					// companyBeanList is written here on the worker thread and read by the handler
					// after code 3 arrives.
					companyBeanList = bridgeClient.queryAllCompany(companyBean);
					Message msg = Message.obtain();
					msg.what = 3;
					// arg1 is 1 when the bridge returned a list and 0 for null. An empty list
					// still counts as 1 and yields an empty spinner.
					msg.arg1 = companyBeanList != null?1:0;
					mHandler.sendMessage(msg);

				} catch (BridgeException e) {
					Message m = new Message();
					m.what = 2;
					mHandler.sendMessage(m);
				}
			}
		}).start();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				DialogUtils.closeProgressDialog();
				AppUtils.netSettingDialog(RegisterActivity.this);
				break;
			case 3:
				DialogUtils.closeProgressDialog();
				if(msg.arg1 == 0){
					Toast.makeText(RegisterActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}else{
					// Names are appended in companyBeanList order, so spinner position i matches
					// companyBeanList index i. onItemSelected relies on this: with three
					// companies, picking the third row reads companyBeanList.get(2).
					for (int i = 0; i < companyBeanList.size(); i++) {
						list.add(companyBeanList.get(i).getCity_name());
					}
					// 将数据装入adapter
					adapter = new ArrayAdapter<String>(RegisterActivity.this,android.R.layout.simple_spinner_item, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					spinner_City.setAdapter(adapter);

					// 选择后事件
					spinner_City.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
									if(companyBeanList != null){
										company_id = companyBeanList.get(position).getId();
									}
									parent.setVisibility(View.VISIBLE);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
									parent.setVisibility(View.VISIBLE);
								}
							});

					spinner_City.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							v.setVisibility(View.VISIBLE);
						}
					});
					adapter.notifyDataSetChanged();
				}
				break;
			case 5:
				// This local shadows the ms field and is taken from msg.obj.
				final YQMessage ms = (YQMessage)msg.obj;
				// Reply type "1" takes the success path, "2" and "6" show their toasts, and any
				// other type does nothing.
				if (ms.getType().equals("1"))
				{
					// The reply's sender id is forwarded as customer_id to the password dialog,
					// together with company_id from the spinner.
					final String customer_id=ms.getSenderId();
					System.out.println(customer_id);
					Toast.makeText(RegisterActivity.this, "恭喜您，注册成功", Toast.LENGTH_SHORT).show();
					//记录注册成功后保存时间
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					final String create_time = formatter.format(curDate);
							
					// Saved under TIME as create_time (formatted yyyy-MM-dd HH:mm:ss) and
					// telephoneStr; commit writes synchronously, before the next activity starts.
					SharedPreferences.Editor editor = spPreferences.edit();
		            editor.putString("create_time", create_time);
		            editor.putString("telephoneStr", telephoneStr);
		            editor.commit();
		            
					Intent intent = new Intent(RegisterActivity.this, CreateZbcardPwdDialogAtivity.class);
					intent.putExtra("customer_id", customer_id);
					intent.putExtra("company_id", company_id);
					startActivity(intent);
					// Finishing here takes the form off the back stack once registration has
					// succeeded.
					RegisterActivity.this.finish();
				
				}
				else if (ms.getType().equals("2"))
				{
					Toast.makeText(RegisterActivity.this, "对不起,注册失败，请重新注册", Toast.LENGTH_SHORT).show();
				}else if(ms.getType().equals("6")){
					Toast.makeText(RegisterActivity.this, "用户名已存在，请重新注册", Toast.LENGTH_SHORT).show();
					accountsEditText.requestFocus();
				}
				break;
			case 4:
				// 没有收到注册应答
				Toast.makeText(RegisterActivity.this, "对不起,注册失败，请重新注册", Toast.LENGTH_SHORT).show();
				break;
				default:
				 break;
				}
			}
	   };
	
		/**
		 * 按两次退出程序
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// exitTime starts at 0, so the first press always prompts. A second press 1500 ms
				// later exits, while one 2500 ms later only prompts again and restarts the
				// two-second window.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					// System.exit ends the whole process, not just this activity.
					System.exit(0);
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

}
