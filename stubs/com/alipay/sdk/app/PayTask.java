/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). The SDK's jar is not in the repo and no registry
 * here serves it, and no run here may pay: every payment answers "not paid" (status 6001, the user
 * cancelled). Only a test's own call PayTask.setPaidForTest(true) makes it answer paid (status 9000).
 * The answer has the SDK's form resultStatus={..};memo={..};result={..}, which the app's PayResult parses.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String VERSION = "1.0-standin";
	private static volatile boolean paidForTest;

	/** For tests only: true makes every later payment answer paid, false (the default) not paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public PayTask(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("PayTask needs the paying activity");
		}
	}

	/**
	 * Pays the order (the signed order info). Called on a worker thread, as with the SDK. Paid: status
	 * 9000 and the order info echoed with success="true"; otherwise (and for an empty order) status
	 * 6001 and an empty result.
	 */
	public String pay(String orderInfo) {
		if (paidForTest && orderInfo != null && orderInfo.length() > 0) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	public String getVersion() {
		// A fixed string here, where the SDK's getVersion reports the version of the SDK in use.
		return VERSION;
	}
}
