/*
 * Shows the logged-in customer's points balance. `onCreate` builds a `BridgeClient` and a
 * main-thread `MyHandler`, binds the views, then starts a worker thread. The worker sends a type
 * "44" `IntegralBean` query for the current customer id. It hands the result to the handler, which
 * writes it into `pinglunjifenText`, or opens the network settings dialog when the query throws.
 */
package com.vallelor.carwasher.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.bean.IntegralBean;
import com.vallelor.carwasher.bridge.model.BridgeClient;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.utils.AppUtils;
import com.vallelor.carwasher.utils.UserControl;

/**
 * 我的积分查询Activity
 */
@SuppressLint("HandlerLeak")
public class IntegeralQueryActivity extends Activity {
	private Button backBtn;
	private TextView pinglunjifenText;
	private MyHandler myHandler = null;
	private IntegralBean integral_query = null;
	// 网络连接
	private BridgeClient client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_common_integeral_query);
		client = new BridgeClient();
		// The handler is created here on the UI thread, so it is bound to the main looper. That is
		// what lets the worker thread update views through it.
		myHandler = new MyHandler();
		// Views are bound before the query starts, so `pinglunjifenText` already exists when a
		// success message arrives.
		initView();
		start_query();
	}

	private void initView() {
		pinglunjifenText = (TextView) findViewById(R.id.pinglunjifen);
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntegeralQueryActivity.this.finish();
			}
		});
	}

	// 后台线程
	private void start_query() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IntegralBean integralBean = null;
				// `Long.parseLong` throws `NumberFormatException` on a null or non-numeric stored
				// value, and that exception is not caught inside this thread.
				Long customer_id = Long.parseLong(UserControl.getUser("6"));
				integralBean = new IntegralBean();
				integralBean.setCustomerId(customer_id);
				integralBean.setType("44");
				try {
					// `integral_query` is written on the worker thread and is read only on this
					// same thread.
					integral_query = client.checkIntegralQuery(integralBean);
				} catch (CarWashException e) {
					// what = 2 selects the network-dialog branch in `MyHandler`. The return skips
					// the success path.
					myHandler.sendEmptyMessage(2);
					return;
				}
				// A null reply sends no message, so the text view keeps its layout value.
				if (integral_query != null) {
					double integral = integral_query.getCustomerIntegral();
					Message msg = Message.obtain();
					msg.what = 1;
					// The double is autoboxed into a `Double`. `String.valueOf` in the handler
					// renders it, for example 12 shows as "12.0".
					msg.obj = integral;
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// 成功
			case 1:
				pinglunjifenText.setText(String.valueOf(msg.obj));

				break;
			// 网络异常
			case 2:
				AppUtils.netSettingDialog(IntegeralQueryActivity.this);
				break;
			}
		}
	};
}
