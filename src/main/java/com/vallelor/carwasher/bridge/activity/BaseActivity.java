/*
 * Base screen that registers every instance with ExitClass before the platform onCreate runs. It
 * also acts as its own click listener, with an empty onClick for subclasses to override.
 */
package com.vallelor.carwasher.bridge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.vallelor.carwasher.utils.ExitClass;

/**
 * 界面最基类
 * 
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	public Context mContext;
	protected AlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ExitClass.getInstance().addActivity(this);

		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		}
	}
	
	

}
