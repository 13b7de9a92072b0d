/*
 * Reads the "sign" string from a JSON reply and logs it, giving null when the text is not JSON or
 * lacks that key.
 */
package com.vallelor.carwaher.parse;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseOrder {
	String orderString;
	public String parse(String orderInfo) {

		try {
			JSONObject json = new JSONObject(orderInfo);
			orderString = json.getString("sign");
			Log.v("bbb", orderString);
			return orderString;
			
		}

		catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	
}
