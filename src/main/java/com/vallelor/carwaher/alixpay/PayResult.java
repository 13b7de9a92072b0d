/*
 * Cuts the three fields out of the raw payment text with getValue, one search per key, and hands
 * them out through the getters. toString rebuilds the same key={value} layout, so a field that was
 * missing prints as the word null.
 */
package com.vallelor.carwaher.alixpay;

import android.text.TextUtils;

/**
 * 支付宝支付结果
 * 
 * Parses the text PayTask.pay returns: resultStatus={9000};memo={...};result={...}.
 * resultStatus "9000" means paid, "8000" waiting for confirmation, anything else failed. A field
 * that is missing reads as null.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// Null or empty input leaves all three fields null, so a caller testing getResultStatus
		// must allow for null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/**
	 * key={value} 中的value：到后面紧跟“;”或结尾的第一个“}”为止
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = start;
		while (true) {
			end = content.indexOf('}', end);
			if (end < 0) {
				// With no closing brace left, the value runs to the end of the text.
				return content.substring(start);
			}
			// A brace inside a value is skipped. For memo={a}b};result={x}, the first } is
			// followed by b, not ;, so the search moves on to the } before ; and returns a}b.
			if (end == content.length() - 1 || content.charAt(end + 1) == ';') {
				return content.substring(start, end);
			}
			end++;
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
}
