/*
 * Holds one static sender string for the whole process; it is null until setSenderStr stores a
 * value.
 */
package com.vallelor.carwasher.bridge.utils;

public class SenderInfo {
	
	private static String mSenderStr = null;

	public static String getSenderStr() {
		return mSenderStr;
	}

	public static void setSenderStr(String mSenderStr) {
		SenderInfo.mSenderStr = mSenderStr;
	}

}
