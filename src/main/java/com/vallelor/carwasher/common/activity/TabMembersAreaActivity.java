/*
 * Shows the members-area menu of four image buttons, each wired in initDatas to its own anonymous
 * listener. Three of them start an activity with an explicit intent and no extras. The discount
 * button opens nothing and only shows a short toast. initDatas must run after setContentView,
 * since it looks the buttons up in the inflated layout.
 */
package com.vallelor.carwasher.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.vallelor.carwasher.R;
import com.vallelor.carwasher.bridge.activity.BaseActivity;

public class TabMembersAreaActivity extends BaseActivity {
	private ImageButton registeredmembersBtn;
	private ImageButton integeralqueryBtn;
	private ImageButton memberdiscountBtn;
	private ImageButton mycardBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_carwasher_tabmembersarea);
		initDatas();
	}

	/**
	 * Public, but it relies on the layout being set first, which onCreate does right before
	 * calling it.
	 */
	public void initDatas() {
		registeredmembersBtn = (ImageButton) findViewById(R.id.registeredmembersBtn);
		registeredmembersBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabMembersAreaActivity.this,
				                RegisterLoginActivity.class);
				
				startActivity(intent);
			}
		});
		integeralqueryBtn = (ImageButton) findViewById(R.id.integeralqueryBtn);
		integeralqueryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabMembersAreaActivity.this,
						IntegeralQueryActivity.class);
				startActivity(intent);
			}
		});
		memberdiscountBtn = (ImageButton) findViewById(R.id.memberdiscountBtn);
		memberdiscountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toast tells the user that this module is not yet available, and no screen is
				// started.
				Toast.makeText(TabMembersAreaActivity.this, "此模块暂未开通",
						Toast.LENGTH_SHORT).show();
			}
		});
		mycardBtn = (ImageButton) findViewById(R.id.mycardBtn);
		mycardBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabMembersAreaActivity.this,
						MyZbCardListActivity.class);
				startActivity(intent);
			}
		});
	}

}
