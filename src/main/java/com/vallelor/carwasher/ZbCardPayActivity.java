/*
 * Recharges a card through Alipay: the user picks an amount, a worker thread asks the shop server
 * to create a recharge order and sign it, and the main-thread handler builds the pay string and
 * starts the payment. Buying works only after a radio button is checked, since that check sets
 * moneyString, subject, body and total_fee. Results travel as handler messages: 3 launches PayTask
 * on another thread, SDK_PAY_FLAG reports its outcome, and 4 shows the completion link once the
 * server is told of a success. out_trade_no, sign and the amount are fields shared across these
 * threads.
 */
package com.vallelor.carwasher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.vallelor.carwaher.alixpay.PayResult;
import com.vallelor.carwaher.alixpay.Product;
import com.vallelor.carwaher.net.PostOrder;
import com.vallelor.carwaher.parse.ParseNumber;
import com.vallelor.carwaher.parse.ParseOrder;
import com.vallelor.carwaher.parse.PostGet;
import com.vallelor.carwasher.bean.MyCardBean;
import com.vallelor.carwasher.common.activity.MenuActivity;
import com.vallelor.carwasher.common.activity.MyZbCardListActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

//充值卡支付界面
public class ZbCardPayActivity extends Activity implements OnClickListener {
	private String cardnum;
	private TextView card;
	private TextView balance;
	private RadioGroup money;
	private String moneyString;
	private double balanceMoney;
	private TextView buyButton;
	private TextView completeMoney;
	private String order_number;
	private String out_trade_no;
	private String body;
	String total_fee;
	private String subject;
	private String orderInfo;
	String sign;
	String payInfo;
	static String TAG = "ZbCardPayActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zb_card_pay);
		init();
		// The starting intent must carry a bundle extra "bundle" holding a MyCardBean under
		// "myCardBean"; the card's balance and qrcode fill the screen.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		MyCardBean myCardBean = (MyCardBean)bundle.getSerializable("myCardBean");
		balanceMoney = myCardBean.getBalance();
		cardnum = myCardBean.getQrcode();
		Log.v("aaa", cardnum);
		card.setText(cardnum);
	
		// The double balance is printed as is, so a balance of 50 shows as "50.0元".
		balance.setText(balanceMoney + "元");
		moneyString = "";
		money.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) ZbCardPayActivity.this
						.findViewById(radioButtonId);
				// The amount is the checked button's label text taken verbatim, so a label "100"
				// later becomes amount=100 and total_fee="100".
				moneyString = rb.getText().toString();
				getOrderInfo();
			}
		});
		buyButton.setOnClickListener(this);
	}
	public void init(){
		card = (TextView)findViewById(R.id.cardNum);
		balance = (TextView)findViewById(R.id.balance);
		money = (RadioGroup)findViewById(R.id.money);
		buyButton = (TextView)findViewById(R.id.buyButton);
		completeMoney = (TextView)findViewById(R.id.completeMoney);
	}
	public void getOrderInfo( ) {

		subject = "示例洗车";
		body = "示例公司推出的上门洗车服务";
		total_fee =  moneyString;
	}
	
	/**
	 * Builds a 15-character id from a 10-character MMddHHmmss timestamp followed by the digits of
	 * a random int; a timestamp T with random 123456789 gives T followed by "12345".
	 */
	String getOutTrade() {
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = sdf.format(date);

		Random r = new Random();

		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}


	@Override
	public void onClick(View v) {
		// moneyString is "" from onCreate until the radio listener fills it, so passing this check
		// also means subject and body have been set.
		if (moneyString.equals("")) {
			Toast.makeText(ZbCardPayActivity.this, "请选择充值金额", Toast.LENGTH_SHORT)
					.show();
		} else {
			new Thread() {
				public void run() {

					Product product = new Product();
					String customer_id = product.getCustomer_id().toString();
					Log.v("aaa", customer_id);
					// 跟服务器交互，创建订单并取得签名
					String URL = "http://" + System.getProperty("carwasher.host.shop", "www.shop.example") + "/index.php?m=Customer&a=recharge2&"
							+ "amount="
							+ moneyString
							+ "&zb_card_id="
							+ cardnum
							+ "&customer_id=" + customer_id;
					order_number = PostOrder.executePost(URL);
					out_trade_no = ParseNumber.parse(order_number);
					if (out_trade_no == null) {
						// no recharge order from the server: nothing to pay, shown as a failed payment
						mHandler.sendEmptyMessage(SDK_PAY_FLAG);
						return;
					}
					String signURL = "http://" + System.getProperty("carwasher.host.shop", "www.shop.example") + "/index.php?m=Alipayapi&a=get_sign&"
							+ "out_trade_no=" + out_trade_no
							+ "&subject="+ Uri.encode(subject)
							+ "&body=" + Uri.encode(body)
							+ "&total_fee=" + moneyString;
					orderInfo = PostGet.executePost(signURL);
					Log.v("aaa", out_trade_no);
					ParseOrder parseOrder = new ParseOrder();
					sign = parseOrder.parse(orderInfo);
					Message msg = Message.obtain();
					// no sign from the server: nothing to pay, shown as a failed payment
					msg.what = sign == null ? SDK_PAY_FLAG : 3;
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Created on the main thread with no Looper given, so handleMessage runs on the UI thread,
	 * where the toasts and view changes happen.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the pay result string from the pay thread, or null when onClick gave
				// up before paying.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();
				
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ZbCardPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					sendServer();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ZbCardPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(ZbCardPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(ZbCardPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();

				break;
			}
			case 3: {

				try {
					// The sign is URL-encoded before being quoted into the pay string; UTF-8 is
					// supported on every Java platform, so the catch leaves sign unencoded only in
					// theory.
					sign = URLEncoder.encode(sign, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					}
				// Yields key="value" pairs joined by &, then &sign="…"&sign_type="RSA", with the
				// amount again taken from moneyString.
				payInfo = getOrderInfo(subject, body, moneyString)
				+ "&sign=\"" + sign + "\"&"
				+ getSignType();
				
                Runnable payRunnable = new Runnable() {

					   @Override
					   public void run() {

					   // The pay call runs on its own thread, and its result comes back through
					   // mHandler as SDK_PAY_FLAG for the status checks above.
					   PayTask alipay = new PayTask(ZbCardPayActivity.this);

					   Log.v("aaa", "222222");

					   String result = alipay.pay(payInfo);

				
					   Message msg = new Message();

					   msg.what = SDK_PAY_FLAG;

					   msg.obj =  result;

					   mHandler.sendMessage(msg);

					   }

					  };

					  Thread payThread = new Thread(payRunnable);

					  payThread.start();

				
				break;
			}
			// Sent only by sendServer after a 9000 status: the buy button is hidden and the
			// completion text, now clickable, opens the card list.
			case 4:{
				buyButton.setVisibility(View.GONE);
				completeMoney.setVisibility(View.VISIBLE);
				completeMoney.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ZbCardPayActivity.this,MyZbCardListActivity.class);
						startActivity(intent);
					}
				});
			}
			default:
				break;
			}
		};
	};
	/**
	 * Builds the unsigned order string; out_trade_no comes from the field, so this must run after
	 * the worker thread has stored the server's order number.
	 */
	public String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "seller@shop.example" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		

		// 服务接口名称， 固定值
		orderInfo += "&service=" + "\"" + "mobile.securitypay.pay" + "\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=" + "\"" + "1" + "\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=" + "\"" + "utf-8" + "\"";
	
		//异步通知地址
		orderInfo += "&notify_url=" + "\"" + "http://www.shop.example/Alipay/alipay/notify_url_rsa.php"
		+ "\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		orderInfo += "&return_url=\"m.alipay.com\"";
		  
		return orderInfo;
	}
	/**
	 * Appended after the sign to finish the pay string.
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back, not auto-repeats, opens MenuActivity and ends this screen;
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(ZbCardPayActivity.this,
					MenuActivity.class);
			startActivity(intent);
			ZbCardPayActivity.this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * Tells the server a payment succeeded, passing a fresh local getOutTrade value as trade_no,
	 * then posts message 4 to update the screen.
	 */
	public void sendServer() {
		new Thread() {
			public void run() {
				// 通知服务器更新支付信息
				String URL = "http://" + System.getProperty("carwasher.host.shop", "www.shop.example") + "/index.php?m=Alipayapi&a=update_pay_info&"
						+ "out_trade_no="
						+ out_trade_no + "&trade_no=" + getOutTrade();
				PostGet.executePost(URL);
				Log.v("bbb", out_trade_no);
				
				
				Message msg = new Message();
				Log.v("bbb", "123456");
				msg.what = 4;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
