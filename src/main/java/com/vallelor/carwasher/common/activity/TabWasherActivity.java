/*
 * Shows the car-wash menu: four image buttons share one click handler, which checks connectivity
 * and, when offline, shows the network settings dialog instead of starting a screen. Two buttons
 * open the same map screen and differ only in the WashCarType extra. The other two open the
 * history list and the shop screen. Unlike the other tabs it extends Activity directly and
 * requests no window feature.
 */
package com.vallelor.carwasher.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.activity.CarWashHistoryListActivity;
import com.vallelor.carwasher.activity.CarwashShopActivity;
import com.vallelor.carwasher.activity.MapViewActivity;
import com.vallelor.carwasher.utils.AppUtils;

public class TabWasherActivity extends Activity implements View.OnClickListener {
	private ImageButton LookCarWasherTimelyBtn;
	private ImageButton carWasherAppointmentServiceBtn;
	private ImageButton carwasherHistoryListBtn;
	private ImageButton carwashShopBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwasher_tabwasher);
		initViews();
	}

	/**
	 * Needs the layout set in onCreate. Each button gets this activity as its listener, so all
	 * clicks arrive at onClick.
	 */
	public void initViews() {
		LookCarWasherTimelyBtn = (ImageButton) findViewById(R.id.LookCarWasherTimelyBtn);
		carWasherAppointmentServiceBtn = (ImageButton) findViewById(R.id.carWasherAppointmentServiceBtn);
		carwasherHistoryListBtn = (ImageButton) findViewById(R.id.carwasherHistoryListBtn);
		carwashShopBtn = (ImageButton) findViewById(R.id.carwashShopBtn);
		LookCarWasherTimelyBtn.setOnClickListener(this);
		carWasherAppointmentServiceBtn.setOnClickListener(this);
		carwasherHistoryListBtn.setOnClickListener(this);
		carwashShopBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case repeats the same offline guard, and ids outside the four cases reach default
		// and are ignored.
		switch (v.getId()) {
		case R.id.LookCarWasherTimelyBtn:
			if (!AppUtils.checkNet(this)) {
				AppUtils.netSettingDialog(this);
			} else {
				this.getLookCarWasherTimelyBtnListener();
			}
			break;
		case R.id.carWasherAppointmentServiceBtn:
			if (!AppUtils.checkNet(this)) {
				AppUtils.netSettingDialog(this);
			} else {
				this.getCarWasherAppointmentServiceListener();
			}
			break;
		case R.id.carwasherHistoryListBtn:
			if (!AppUtils.checkNet(this)) {
				AppUtils.netSettingDialog(this);
			} else {
				this.getCarWasherHistoryListBtnListener();
			}
			break;
		case R.id.carwashShopBtn:
			if (!AppUtils.checkNet(this)) {
				AppUtils.netSettingDialog(this);
			} else {
				this.getCarwashShopBtnListener();
			}
			break;
		default:
			break;
		}
	}

	private void getLookCarWasherTimelyBtnListener() {
		Intent intent = new Intent();
		// This extra is the only difference from the appointment launch below, so MapViewActivity
		// receives "Timely" here and "Appointment" there.
		intent.putExtra("WashCarType", "Timely");
		intent.setClass(this, MapViewActivity.class);
		this.startActivity(intent);
	}

	private void getCarWasherAppointmentServiceListener() {
		Intent intent = new Intent();
		intent.putExtra("WashCarType", "Appointment");
		intent.setClass(this, MapViewActivity.class);
		this.startActivity(intent);
	}

	/**
	 * The history and shop screens are started with plain explicit intents that carry no extras.
	 */
	private void getCarWasherHistoryListBtnListener() {
		Intent intent = new Intent();
		intent.setClass(this, CarWashHistoryListActivity.class);
		this.startActivity(intent);
	}
	private void getCarwashShopBtnListener(){
		Intent intent = new Intent();
		intent.setClass(this, CarwashShopActivity.class);
		this.startActivity(intent);
	}
}
