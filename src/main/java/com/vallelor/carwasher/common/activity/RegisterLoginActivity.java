/*
 * Hosts LoginActivity and RegisterActivity as two tabs with blank built-in indicators; two custom
 * buttons switch between them instead. isLeftFocus records which tab is showing, so a click on the
 * already active button does nothing. Each switch swaps both buttons' backgrounds, and the back
 * button finishes the host.
 */
package com.vallelor.carwasher.common.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.vallelor.carwasher.R;

public class RegisterLoginActivity extends TabActivity{
	private Button backBtn;
	private TabHost tabHost = null;
	/**
	 * True while tab 0 is showing; the tab host starts on its first tab, matching this initial
	 * value.
	 */
	private boolean isLeftFocus = true;
	private Button left_btn = null,right_btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vallelor_tab_register_login);
		
		initDatas();
	}
	
	public void initDatas(){
		tabHost = getTabHost();
		
		//标签一
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tab_register").setIndicator("").setContent(new Intent(this,LoginActivity.class));
        //标签二
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab_login").setIndicator("").setContent(new Intent(this,RegisterActivity.class));

        //加载到这个选项卡
        tabHost.addTab(tab1);
        // The order tabs are added fixes their indices: 0 is LoginActivity (tag tab_register) and
        // 1 is RegisterActivity (tag tab_login), as setCurrentTab uses below.
        tabHost.addTab(tab2);
        
        
		left_btn = (Button) findViewById(R.id.tab_left_btn);
		right_btn = (Button) findViewById(R.id.tab_right_btn);
		
		left_btn.setOnClickListener(new MyOnClickLisener());
		right_btn.setOnClickListener(new MyOnClickLisener());
		
		
		backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterLoginActivity.this.finish();
			}
		});
	}
	
	private class MyOnClickLisener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			case R.id.tab_left_btn:
				if(!isLeftFocus){
					tabHost.setCurrentTab(0);
					isLeftFocus = true;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_login_up);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_register_down);
				}
				break;
			case R.id.tab_right_btn:
				if(isLeftFocus){
					tabHost.setCurrentTab(1);
					isLeftFocus = false;
					left_btn.setBackgroundResource(R.drawable.tab_carwasher_login_down);
					right_btn.setBackgroundResource(R.drawable.tab_carwasher_register_up);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	
}
