/*
 * Shows a menu of four image buttons that each open a driver-related screen, with one click
 * handler routing the clicks by view id. onCreate inflates the layout and only then wires the
 * buttons, so findViewById can find them. Each click first checks the network; when it is
 * unavailable, a network settings dialog is shown instead of the target activity being started.
 */
package com.vallelor.carwasher.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BaseActivity;
import com.vallelor.carwasher.bridge.activity.BespeakListActivity;
import com.vallelor.carwasher.bridge.activity.DriverOrderActivity;
import com.vallelor.carwasher.bridge.activity.LeaseListActivity;
import com.vallelor.carwasher.bridge.activity.LookDriverActivity;
import com.vallelor.carwasher.utils.AppUtils;

public class TabDrivingActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton lookdriverBtn;
	private ImageButton rentaldriverBtn;
	private ImageButton appointmentserviceBtn;
	private ImageButton myorderBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature can't be requested once content
		// has been added; the no-title flag removes the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwasher_tabdriving);
		initView();
	}

	/**
	 * The lookups depend on the layout already set in onCreate, and this activity is the listener
	 * for all four buttons, so every click arrives at onClick.
	 */
	private void initView() {
		this.lookdriverBtn = (ImageButton) findViewById(R.id.lookdriverBtn);
		this.rentaldriverBtn = (ImageButton) findViewById(R.id.rentaldriverBtn);
		this.appointmentserviceBtn = (ImageButton) findViewById(R.id.appointmentserviceBtn);
		this.myorderBtn = (ImageButton) findViewById(R.id.myorderBtn);
		this.lookdriverBtn.setOnClickListener(this);
		this.rentaldriverBtn.setOnClickListener(this);
		this.appointmentserviceBtn.setOnClickListener(this);
		this.myorderBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case guards its launch with the same connectivity check, and ids outside the four
		// cases fall to default and do nothing.
		switch (v.getId()) {
		case R.id.lookdriverBtn:
			if (!AppUtils.checkNet(this)) {
				AppUtils.netSettingDialog(this);
			} else {
				this.getLookDriverBtnListener();
			}

			break;

		case R.id.rentaldriverBtn:
			if (!AppUtils.checkNet(this)) {
				AppUtils.netSettingDialog(this);
			} else {
				this.getRentaldriverBtnListener();
			}
			break;
		case R.id.appointmentserviceBtn:
			if (!AppUtils.checkNet(this)) {
				AppUtils.netSettingDialog(this);
			} else {
				this.getAppointmentserviceBtnListener();
			}

			break;
		case R.id.myorderBtn:
			if (!AppUtils.checkNet(this)) {
				AppUtils.netSettingDialog(this);
			} else {
				this.getMyOrderBtnListener();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Starts LookDriverActivity with an explicit intent and no extras; the three methods below
	 * follow the same pattern for their own screens.
	 */
	private void getLookDriverBtnListener() {
		Intent intent = new Intent();
		intent.setClass(this, LookDriverActivity.class);
		this.startActivity(intent);
	}

	private void getRentaldriverBtnListener() {
		Intent intent = new Intent();
		intent.setClass(this, LeaseListActivity.class);
		this.startActivity(intent);
	}

	private void getAppointmentserviceBtnListener() {
		Intent intent = new Intent();
		intent.setClass(this, BespeakListActivity.class);
		this.startActivity(intent);
	}

	private void getMyOrderBtnListener() {
		Intent intent = new Intent();
		intent.setClass(this, DriverOrderActivity.class);
		this.startActivity(intent);
	}
}
