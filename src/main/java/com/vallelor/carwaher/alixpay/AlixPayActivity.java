/*
 * Shows a pending car wash order, pays for it through the Alipay SDK's PayTask, and then stores
 * the order on the server. onCreate reads the order from Product's static fields, builds payInfo
 * from the order fields, the URL-encoded orderInfo and the sign type, and fills the labels. The
 * buy button runs PayTask.pay on a worker thread, and the result comes back to mHandler on the
 * main thread. On status "9000" the handler swaps the buy button for a complete button. Tapping
 * complete runs commit, which sends the order through WasherClient on another thread and reports
 * back as message 3 (open history, finish) or 4 (toast).
 */
package com.vallelor.carwaher.alixpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.vallelor.carwasher.R;
import com.vallelor.carwasher.activity.CarWashHistoryListActivity;
import com.vallelor.carwasher.bean.CarWashOrder;
import com.vallelor.carwasher.common.CarWashException;
import com.vallelor.carwasher.model.WasherClient;
import com.vallelor.carwasher.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlixPayActivity extends Activity implements View.OnClickListener {

	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	/**
	 * These flags share mHandler's what values with the 3 and 4 sent by commit, so a new message
	 * code must avoid 1 to 4.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private String total_fee; // amount
	private String out_trade_no;// order number
	private String subject;// product name
	private String body;// product description
	/**
	 * Set from commit's worker thread to the server's reply; null when the server returned
	 * nothing.
	 */
	CarWashOrder bean = null;
	private WasherClient client = null;
	private CarWashOrder carWashOrderBean = null;

	private String orderInfo;// signature sent with the pay request
	private String payInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		setContentView(R.layout.alixpay);

		// look up the order labels and the pay button
		init();

		client = new WasherClient();

		Product product = new Product();
		// the order comes in Product's static fields, which a new process starts without
		if (product.getOrderInfo() == null || product.getDataList() == null) {
			finish();
			return;
		}

		orderInfo = product.getOrderInfo().toString();

		// out_trade_no must be set before payInfo is built at 244, because getOrderInfo reads this
		// field rather than a parameter.
		out_trade_no = product.getOut_trade_no().toString();
		subject = product.getSubject().toString();
		body = product.getBody().toString();
		total_fee = product.getTotal_fee().toString();

		Log.v("aaa", total_fee + "");

		// Only the first order of the list is paid for and later uploaded, so the list must hold
		// at least one element.
		carWashOrderBean = product.getDataList().get(0);

		try {
			// Encoding lets the value sit inside the quoted sign field of payInfo. UTF-8 is always
			// supported by Java, so the catch does not run in practice.
			orderInfo = URLEncoder.encode(orderInfo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Result has the form partner="…"&…&return_url="…"&sign="<encoded
		// orderInfo>"&sign_type="RSA", the exact string later handed to PayTask.pay.
		payInfo = getOrderInfo(subject, body, total_fee + "") + "&sign=\""
				+ orderInfo + "\"&" + getSignType();

		carwashpriceLabel.setText(total_fee);

		String time = product.getTime();
		carwashtimeLabel.setText(time);

		carwashaddressLabel.setText(product.getPosition());
		payTypeText.setText("\u652f\u4ed8\u5b9d\u652f\u4ed8");

		buyButton.setOnClickListener(this);

		TextView mTitleName = (TextView) this
				.findViewById(R.id.AlipayTitleItemName);
		mTitleName.setText(getString(R.string.app_name));

	}

	public TextView carwashpriceLabel;
	public TextView carwashtimeLabel;
	public TextView carwashaddressLabel;
	public TextView payTypeText;
	private TextView buyButton;
	private TextView complete;
	private ProgressDialog mProgress = null;

	public void init() {
		carwashpriceLabel = (TextView) findViewById(R.id.carwashpriceLabel);
		carwashtimeLabel = (TextView) findViewById(R.id.carwashendtimeLabel);
		carwashaddressLabel = (TextView) findViewById(R.id.carwashaddressLabel);
		payTypeText = (TextView) findViewById(R.id.payTypeText);
		buyButton = (TextView) findViewById(R.id.buyButton);
		complete = (TextView) findViewById(R.id.complete);

	}

	public void commit() {

		// Without a network only the settings dialog shows; nothing is sent and the complete
		// button stays for another tap.
		if (!AppUtils.checkNet(this)) {
			AppUtils.netSettingDialog(this);
			return;
		}

		new Thread() {
			public void run() {
				try {
					bean = client.addbCarWashsInfo(carWashOrderBean);
					if (bean != null) {
						// The server-assigned id, order number and timestamps are copied into the
						// local order before message 3 is posted.
						carWashOrderBean.setId(bean.getId());
						carWashOrderBean.setOrder_id(bean.getOrder_id());
						carWashOrderBean.setCreate_time(bean.getCreate_time());
						carWashOrderBean.setUpdate_time(bean.getUpdate_time());

						Message msg = Message.obtain();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(4);
					}

				} catch (CarWashException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}
			}

		}.start();

	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views posted from either worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {

				PayResult payResult = new PayResult((String) msg.obj);

				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// Only "9000" moves on to the complete step. "8000" and every other status just
				// show a toast and leave the buy button visible for another try.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(AlixPayActivity.this, "\u652f\u4ed8\u6210\u529f",
							Toast.LENGTH_SHORT).show();
					buyButton.setVisibility(View.GONE);
					complete.setVisibility(View.VISIBLE);
					// The order reaches the server only through this listener, so it is stored
					// only after a payment that returned "9000".
					complete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							commit();
						}

					});
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(AlixPayActivity.this, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AlixPayActivity.this, "\u652f\u4ed8\u5931\u8d25",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG:
				Toast.makeText(AlixPayActivity.this, "\u68c0\u67e5\u7ed3\u679c\u4e3a\uff1a" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;

			// Posted by commit once the server returned an order; the history list replaces this
			// screen.
			case 3: {
				Intent intent = new Intent(AlixPayActivity.this,
						CarWashHistoryListActivity.class);
				startActivity(intent);
				finish();
				break;
			}
			case 4:
				// the order was not stored: the complete button stays for another try
				Toast.makeText(AlixPayActivity.this, "\u6d17\u8f66\u4fe1\u606f\u53d1\u5e03\u5931\u8d25",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	static String TAG = "AppDemo4";

	public void onClick(View v) {

		// PayTask.pay blocks until the SDK finishes, so it runs off the main thread and hands the
		// raw result string back as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// build the PayTask
				PayTask alipay = new PayTask(AlixPayActivity.this);
				// call the pay interface
				String result = alipay.pay(payInfo);
				Log.v("aaa", result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);

		payThread.start();

	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Joins key="value" pairs with &. subject, body and price come from the arguments, but
	 * out_trade_no comes from the field set in onCreate. The values are inserted as they are,
	 * without encoding.
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// merchant partner ID
		String orderInfo = "partner=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";

		// seller account
		orderInfo += "&seller_id=\"seller@mail.example\"";
		// order number
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";
		// product name
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// product description
		orderInfo += "&body=" + "\"" + body + "\"";
		// product price
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// fixed value
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// fixed value
		orderInfo += "&payment_type=\"1\"";

		orderInfo += "&_input_charset=\"utf-8\"";

		orderInfo += "&notify_url=\"http://www.pay.example/Alipay/alipay/notify_url_rsa.php\"";

		orderInfo += "&it_b_pay=\"30m\"";

		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

}
