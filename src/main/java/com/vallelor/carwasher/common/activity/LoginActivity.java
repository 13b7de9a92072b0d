/*
 * Login screen. It restores remembered credentials and the two checkbox states from the
 * "user_data" preferences, and triggers an automatic login when auto-login is on and the stored
 * user entry "7" is empty. On a button press it validates the fields, saves or clears credentials
 * according to the checkboxes, and runs `login` on a worker thread. The worker's outcome reaches
 * `mHandler` as what 1 (accepted and server connected), 2 (rejected) or 3 (exception or no reply).
 * On success the handler either tells an existing `MenuActivity` to refresh or starts one, then
 * finishes this screen.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.vallelor.carwaher.alixpay.Product;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.bean.User;
import com.vallelor.carwasher.bridge.bean.YQMessage;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.bridge.model.BridgeMsgThreadCache;
import com.vallelor.carwasher.common.BridgeException;
import com.vallelor.carwasher.utils.UserControl;

/**
 * 登录界面Activity
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * 登陆类别
	 */
	private String loginType = "1";

	/**
	 * 用户信息
	 */
	public static String mUserInfo = "";

	public static long washer_id = 0;

	private Button mLoginBtn;
	private CheckBox isRemenber;
	private CheckBox isLoginSelf;
	private EditText mUserName, mUserPwd;
	private BridgeClient bridgeClient;
	private SharedPreferences spPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_common_login);

		// "user_data" holds username, password, "reme_pass" and "auto_login". They are read in
		// `initDatas` and written on every login attempt.
		spPreferences = this.getSharedPreferences("user_data", MODE_PRIVATE);

		// The checkboxes are set here before their listeners are attached in
		// `getCheckBoxListener`, so `initDatas` must set the drawables itself.
		initDatas();

		getCheckBoxListener();

	}

	private void initDatas() {

		bridgeClient = new BridgeClient();

		mUserName = (EditText) findViewById(R.id.accounts);
		mUserPwd = (EditText) findViewById(R.id.password);

		mLoginBtn = (Button) findViewById(R.id.login);
		mLoginBtn.setOnClickListener(this);

		isRemenber = (CheckBox) findViewById(R.id.vallelor_savepwd);

		isLoginSelf = (CheckBox) findViewById(R.id.vallelor_autologin);

		// 登录时图标显示
		if (spPreferences.getBoolean("reme_pass", false)) {
			isRemenber.setChecked(true);
			mUserName.setText(spPreferences.getString("username", ""));
			mUserPwd.setText(spPreferences.getString("password", ""));
			isRemenber
					.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
		}

		// "auto_login" is only ever saved as true together with "reme_pass" true, so the fields
		// above are already filled before `initLogin` reads them.
		if (spPreferences.getBoolean("auto_login", false)) {

			isLoginSelf.setChecked(true);

			isRemenber
					.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
			isLoginSelf
					.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
			//如果当前用户id为空，重新获取
			if (UserControl.getUser("7") == null || "".equals(UserControl.getUser("7"))) {
				initLogin();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 登录系统 */
		case R.id.login:
			// 登录之前，清除之前的socket连接缓存
			BridgeMsgThreadCache.removeAllThreadSocketCaches();
			getLoginBtnListener();
			break;
		}
	}

	/**
	 * 点击登录按钮时的监听器
	 */
	private void getLoginBtnListener() {
		// `TextUtils.isEmpty` only rejects null or zero-length text. Whitespace-only input passes
		// this check but is trimmed to empty in `initLogin`.
		if (TextUtils.isEmpty(mUserName.getText())
				|| TextUtils.isEmpty(mUserPwd.getText())) {
			Toast.makeText(this.getApplicationContext(), "\u5bc6\u7801\u6216\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a\uff01",
					Toast.LENGTH_LONG).show();
		} else {

			// Each put is committed at once, so every branch makes four separate synchronous
			// writes.
			SharedPreferences.Editor ed = spPreferences.edit();

			// Auto-login takes priority: when it is checked, both flags are saved as true whatever
			// the remember box shows.
			if (isLoginSelf.isChecked()) {

				String username = mUserName.getText().toString();
				String password = mUserPwd.getText().toString();

				ed.putString("username", username).commit();
				ed.putString("password", password).commit();
				ed.putBoolean("auto_login", true).commit();
				ed.putBoolean("reme_pass", true).commit();

			} else if (isRemenber.isChecked()) {

				String username = mUserName.getText().toString();
				String password = mUserPwd.getText().toString();

				ed.putString("username", username).commit();
				ed.putString("password", password).commit();
				ed.putBoolean("auto_login", false).commit();
				ed.putBoolean("reme_pass", true).commit();

			} else {
				ed.remove("username").commit();
				ed.remove("password").commit();
				ed.putBoolean("auto_login", false).commit();
				ed.putBoolean("reme_pass", false).commit();
			}

			initLogin();

		}
	}

	/**
	 * 请求登陆服务端登陆服务
	 */
	private void initLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				YQMessage ms = null;
				// If `BridgeException` is thrown, `ms` stays null, so the null branch below runs
				// as well.
				try {
					ms = login(mUserName.getText().toString().trim(),
							mUserPwd.getText().toString().trim());
				} catch (BridgeException e) {
					Message m = new Message();
					m.what = 3;
					mHandler.sendMessage(m);
				}

				// 判断用户名和密码是否正确
				if (ms != null) {
					// Only a reply of type "1" counts as accepted. Any other type gives what = 2.
					if (ms.getType().equals("1")) {
						// When `connectServer` returns false, no message is sent for this attempt.
						boolean bridgeFlag = bridgeClient.connectServer();
						if (bridgeFlag) {
							Message m = new Message();
							m.what = 1;
							mHandler.sendMessage(m);
						}
					} else {
						Message m = new Message();
						m.what = 2;
						mHandler.sendMessage(m);
					}
				} else {
					Message m = new Message();
					m.what = 3;
					mHandler.sendMessage(m);
				}
			}

		}).start();
	}

	/**
	 * 响应登陆结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功
			case 1:
				
				Toast.makeText(LoginActivity.this, "\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT)
						.show();
				// `MenuActivity.handler` is static. A non-null value is taken to mean a menu
				// screen exists, so it is sent what 8, arg1 1 with `TAG_WASHCAR` instead of a new
				// `MenuActivity` being started.
				if (MenuActivity.handler != null) {
					// 发送消息，刷新界面显示
					Message message = Message.obtain();
					message.what = 8;
					message.arg1 = 1;
					message.obj = MenuActivity.TAG_WASHCAR;
					MenuActivity.handler.sendMessage(message);
				} else {
					Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
					startActivity(intent);
				}
				// This screen finishes in both cases, so back navigation does not return to the
				// login form.
				LoginActivity.this.finish();
				break;
			// 失败
			case 2:
				Toast.makeText(LoginActivity.this, "\u767b\u9646\u5931\u8d25\uff01\u7528\u6237\u540d\u6216\u8005\u5bc6\u7801\u9519\u8bef",
						Toast.LENGTH_SHORT).show();
				break;
			// 无网络
			case 3:
				Toast.makeText(LoginActivity.this, "\u7f51\u7edc\u4e0d\u7a33\u5b9a", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	// 勾选框监听
	private void getCheckBoxListener() {

		// The drawable follows the checked state, because the checkbox images are set by hand.
		isRemenber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {

					isRemenber
							.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);

				} else {
					isRemenber
							.setButtonDrawable(R.drawable.ic_vallelor_choose_fource);
				}

			}

		});

		isLoginSelf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Checking auto-login also checks remember, which fires that box's own
					// listener.
					isRemenber.setChecked(true);
					isLoginSelf
							.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
					isRemenber
							.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);

				} else {
					isLoginSelf
							.setButtonDrawable(R.drawable.ic_vallelor_choose_fource);
					isRemenber
							.setButtonDrawable(R.drawable.ic_vallelor_choose_fource);
				}

			}

		});

	}

	/**
	 * 登陆验证
	 * 
	 * @param account
	 *            用户名
	 * @param password
	 *            密码
	 * @return 消息实体
	 * @throws BridgeException
	 */
	private YQMessage login(String account, String password)
			throws BridgeException {
		// The request is tagged with operation "login" and `loginType`, which is "1".
		User user = new User();
		user.setAccount(account);
		user.setPassword(password);
		user.setOperation("login");
		user.setType(loginType);

		// msg消息实体
		YQMessage ms = bridgeClient.sendLoginInfo(user);
		// A non-null reply is stored in the "customer_info" preferences, with the name, QR image
		// and sender id. "customer_Type" is always "2". It runs on the worker thread, so `commit`
		// does not block the UI.
		if (ms != null) {
			// 保存用户详细信息
			SharedPreferences sp = getSharedPreferences("customer_info", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("customer_name", ms.getSender());
			editor.putString("customer_Type", "2");
			editor.putString("qrcodecard_url", ms.getCustomerQrcodeImage());
			editor.putString("customer_id", ms.getSenderId());
			Product product = new Product();
			product.setCustomer_id(ms.getSenderId());
			editor.commit();
		}
		return ms;
	}

}
