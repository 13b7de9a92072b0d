package com.vallelor.carwasher.bridge.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.common.activity.RegisterLoginActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CreateZbcardPwdDialogAtivity extends BaseActivity{

	private EditText payCardPassword; // 众帮卡密码
	private EditText confirm_payCardPassword;
	private Button dialog_btn_comfirm; // 确定
	private Button dialog_btn_cancel; // 取消
	private TextView zbCardLink; // 众帮卡链接
	
	private String customerId;
	private int companyId;
	private String payCardPasswordStr;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_create_zbcardpwd_dialog);
		
		// 得到意图传递过来的用户和公司信息
		Intent intent = getIntent();
		customerId = intent.getStringExtra("customer_id");
		companyId = intent.getIntExtra("company_id", 0);
		
		initView();

	}

	private void initView() {
		payCardPassword = (EditText) findViewById(R.id.payCardPassword);
		confirm_payCardPassword = (EditText) findViewById(R.id.confirm_payCardPassword);
		dialog_btn_comfirm = (Button) findViewById(R.id.dialog_btn_comfirm);
		dialog_btn_cancel = (Button) findViewById(R.id.dialog_btn_cancel);
		zbCardLink = (TextView) findViewById(R.id.zbCardLink);
		
		zbCardLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		
		// 众帮卡链接
		zbCardLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 打开众帮卡链接界面
				ComponentName componentname = new ComponentName(
						CreateZbcardPwdDialogAtivity.this,
						"com.vallelor.carwasher.common.activity.ZbCardLinkActivity");
				Intent intent = new Intent();
				intent.setComponent(componentname);
				startActivity(intent);
			}
		});
		

		// 确定按钮
		dialog_btn_comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payCardPasswordStr = payCardPassword.getText().toString().trim();
				String confirm_payCardPasswordStr = confirm_payCardPassword
						.getText().toString().trim();
				if (TextUtils.isEmpty(payCardPasswordStr)
						|| !payCardPasswordStr.matches("[0-9a-zA-Z]{6,10}$")) {
					Toast.makeText(CreateZbcardPwdDialogAtivity.this, "众帮卡密码为空或者输入有误，请重新输入！",
							Toast.LENGTH_SHORT).show();
					payCardPassword.requestFocus();
				} else if (TextUtils.isEmpty(confirm_payCardPasswordStr)
						|| !confirm_payCardPasswordStr
								.equals(payCardPasswordStr)) {
					Toast.makeText(CreateZbcardPwdDialogAtivity.this, "众帮卡确认密码为空或者和众帮卡输入不一致，请重新输入！",
							Toast.LENGTH_SHORT).show();
					confirm_payCardPassword.requestFocus();
				} else {
					postPhp(customerId, companyId,payCardPasswordStr);
				}
			}
		});

		// 取消按钮
		dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}	
	
	
	/********************** 接收来自php端的返回内容 *************************/

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 设置成功
			case 1:
				Toast.makeText(CreateZbcardPwdDialogAtivity.this,
						"恭喜您，众帮卡密码设置成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(
						CreateZbcardPwdDialogAtivity.this,
						RegisterLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// 设置失败
			case 2:
				Toast.makeText(CreateZbcardPwdDialogAtivity.this,
						"对不起,众帮卡密码设置失败，请重新填写", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};

	/********************** 接收来自php端的返回内容 *************************/

	private void postPhp(String customer_id, final int companyid, final String password) {
		final String url = "http://" + System.getProperty("carwasher.host.service", "www.service.example") + "/index.php?m=CreateZBcard&a=create_for_Android&customer_id="
				+ customer_id + "&company_id=" + companyid;

		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpPost httpRequest = new HttpPost(url);
				HttpResponse httpResponse = null;
				try {
					// 密码放在请求体中，不出现在地址里
					httpRequest.setEntity(new UrlEncodedFormEntity(Arrays.<NameValuePair>asList(new BasicNameValuePair("password", password)), "UTF-8"));
					httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
					mHandler.sendEmptyMessage(1);
				} else {

					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	
	
	/********************* 生成商户订单号 ***********************/

		String getOutTradeNo() {
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
			Date date = new Date();
			String key = format.format(date);
			Random r = new Random();
			key = key + r.nextInt();
			key = key.substring(0, 15);
			return key;
		}

}
