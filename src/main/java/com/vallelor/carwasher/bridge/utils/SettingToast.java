package com.vallelor.carwasher.bridge.utils;

import android.content.Context;
import android.widget.Toast;

public class SettingToast {

	/**
	 * resId is a string resource ID, not a number to display.
	 */
	public static void setToastInt(Context context, int resId) {
		
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void setToastStr(Context context, String str) {
		
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	
}
