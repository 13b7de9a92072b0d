package com.vallelor.carwasher.bridge.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.bridge.activity.DriverDetails;
import com.vallelor.carwasher.bridge.model.SendMessage;
import com.vallelor.carwasher.bridge.utils.Constants;
import com.vallelor.carwasher.bridge.utils.SettingToast;

public class CustomDialogActivity extends BaseActivity{

	private boolean backKeyDown=false;
	
	private LinearLayout mLinearLayout;
	private AutoCompleteTextView car_num;
	private AutoCompleteTextView phone;
	private AutoCompleteTextView cus_name;
	
	private String driverId;
	private SharedPreferences sp = null;
	
	private String customer_order_start_position = "customer_order_start_position";
	private String customer_order_end_position = "customer_order_end_position";
	private String customer_order_phone = "customer_order_phone";
	private String customer_order_car_num = "customer_order_car_num";
	private String customer_order_cus_name = "customer_order_cus_name";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sp = getSharedPreferences("user_data", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_custom_dialog);
		mContext = CustomDialogActivity.this;
		initView();
		initData();
	}

	private void initView() {
		mLinearLayout = (LinearLayout) findViewById(R.id.vallelor_custom_layout);
		car_num = (AutoCompleteTextView) findViewById(R.id.car_num);
		phone = (AutoCompleteTextView) mLinearLayout.findViewById(R.id.phone);
		cus_name = (AutoCompleteTextView) mLinearLayout.findViewById(R.id.cus_name);
		
		driverId = getIntent().getStringExtra("driverId");
	}
	
	private void initData(){
		initAdapter(customer_order_phone,phone);
		initAdapter(customer_order_car_num,car_num);
		initAdapter(customer_order_cus_name,cus_name);
	}
	
	
	private void initAdapter(String inputKey, AutoCompleteTextView autoEdit) {
		String[] datas = getInput(inputKey);
		if (datas != null && datas.length > 0) {
			int count = datas.length > 5 ? 5 : datas.length;
			String[] historys = new String[count];
			System.arraycopy(datas, 0, historys, 0, count);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, historys);
			autoEdit.setAdapter(adapter);
			if (count > 2) {
				autoEdit.setDropDownHeight(150);
			}
			autoEdit.setThreshold(1);
			// 获得焦点或点击时显示输入历史下拉框
			autoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					if (hasFocus) {
						view.showDropDown();
					}
				}
			});
			autoEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AutoCompleteTextView view = (AutoCompleteTextView) v;
					view.showDropDown();
				}
			});
		}
	}

	
	/**
	 * 触屏事件属性操作 onTouchEvent
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	
	/**
	 * 按键属性操作
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (backKeyDown == false) {
				backKeyDown = true;
			} else {
				backKeyDown = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setIcon(R.drawable.ic_small_logo);
				String msg = "回退将取消代驾订单发送请求，确认回退吗？";
				builder.setMessage(msg);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								boolean isSendOk = SendMessage.sendMes(driverId, "hangUpRequest", "24", "", "", "", "", "");
								DriverDetails.mSendRequestBtn.setEnabled(true);
								Intent intent = new Intent();
								intent.setClass(mContext, DriverDetails.class);
								Bundle bundle = new Bundle();
								bundle.putString("type", "no");
								bundle.putBoolean("isSendOk", isSendOk);
								intent.putExtras(bundle);
								setResult(Constants.CUSTOM_DIALOG_ID, intent);
								finish();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			return true; // 回退键由上面的确认框处理，不直接关闭界面
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	/** 取消  按钮的点击事件  */
	public void btn_cancel_click(View v){
		//发送驾驶员的id和“hangUpRequest”挂断请求标识符
		boolean isSendOk = SendMessage.sendMes(driverId,"hangUpRequest","24","","","","","");
		Intent intent = new Intent();
		intent.setClass(mContext, DriverDetails.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", "no");
		bundle.putBoolean("isSendOk", isSendOk);
		intent.putExtras(bundle);
		setResult(Constants.CUSTOM_DIALOG_ID, intent);
		finish();
	}
	
	/** 确定  按钮的点击事件   */
	public void btn_confim_click(View v){
		String phoneNum = phone.getText().toString().trim();
		String carNums = car_num.getText().toString();
		String cusName = cus_name.getText().toString();
		//正则表达式验证
		if(TextUtils.isEmpty(phoneNum)){
			SettingToast.setToastStr(mContext, "手机号码不能为空");
		} else if (!(phoneNum.matches("(\\+\\d+)?1[3458]\\d{9}$"))) {
			SettingToast.setToastStr(mContext, "手机号码输入有误，请重新输入");
		} else if (carNums != null && !"".equals(carNums) && !(carNums.matches("^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z0-9]{5}$"))) {
			SettingToast.setToastStr(mContext, "车牌号码输入有误，请重新输入");
		}else{
			
			//保存输入历史
			saveInput(customer_order_phone,phone);
			saveInput(customer_order_car_num,car_num);
			saveInput(customer_order_cus_name,cus_name);
			
			Intent intent = new Intent();
			intent.setClass(mContext, DriverDetails.class);
			Bundle bundle = new Bundle();
			bundle.putString("startposition", "");
			bundle.putString("endposition", "");
			bundle.putString("phonenum", phoneNum);
			bundle.putString("carNum", carNums);
			bundle.putString("type", "ok");
			bundle.putString("cusName", cusName);
			intent.putExtras(bundle);
			setResult(Constants.CUSTOM_DIALOG_ID, intent);
			finish();
		}
		
		
	}
	
	
	/**
	 * 读取输入历史
	 */
	private String[] getInput(String inputKey) {
		String input = sp.getString(inputKey, "");
		if (TextUtils.isEmpty(input)) {
			return null;
		} else {
			return input.split(",");
		}
	}

	/**
	 * 记录输入内容
	 */
	private void saveInput(String inputKey,AutoCompleteTextView autoEdit) {
		String input = autoEdit.getText().toString();
		if (!TextUtils.isEmpty(input)) {
			String inputs = sp.getString(inputKey, "");
			if (("," + inputs).contains("," + input + ",")) {
			} else {
				input = input + "," + inputs;
				sp.edit().putString(inputKey, input).commit();
			}
		}
	}


}
