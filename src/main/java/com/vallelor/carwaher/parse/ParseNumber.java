/*
 * Reads the "order_number" string from a JSON reply and logs it; returns null when the text is not
 * JSON or lacks that key.
 */
package com.vallelor.carwaher.parse;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseNumber {
	static String orderString;
	public static String parse(String orderInfo) {

		try {
			JSONObject json = new JSONObject(orderInfo);
			orderString = json.getString("order_number");
			Log.v("aaa", orderString);
			return orderString;
			
		}

		catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	
}
