/*
 * Formats and parses times in the app's two text patterns, building a new SimpleDateFormat with
 * Locale.CHINA on every call. Formatting a null Date gives an empty string, and parse returns null
 * on null input or failure.
 */
package com.vallelor.carwasher.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 * 
 * Texts with seconds are "yyyy-MM-dd HH:mm:ss"; geTimeNoS leaves the seconds out. A
 * SimpleDateFormat is not thread-safe, so every call makes its own.
 */
public class SystemTime {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String PATTERN_NO_S = "yyyy-MM-dd HH:mm";

	/**
	 * 当前时间的毫秒数（用于生成文件名）
	 */
	public static long getDate() {
		return System.currentTimeMillis();
	}

	/**
	 * 日期转为“yyyy-MM-dd HH:mm:ss”，null时返回""
	 */
	public static String formatDate(Date date) {
		return format(date, PATTERN);
	}

	/**
	 * 按给定格式解析时间，解析失败返回null
	 */
	public static Date parse(String text, String pattern) {
		if (text == null || pattern == null) {
			return null;
		}
		try {
			// The parser is lenient by default, so out-of-range fields roll over instead of
			// failing, and any text after a valid prefix is ignored.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 日期转为“yyyy-MM-dd HH:mm:ss”，null时返回""
	 */
	public static String geTime(Date date) {
		return format(date, PATTERN);
	}

	/**
	 * 当前时间“yyyy-MM-dd HH:mm:ss”
	 */
	public static String geTime() {
		return format(new Date(), PATTERN);
	}

	/**
	 * 当前时间，不带秒“yyyy-MM-dd HH:mm”
	 */
	public static String geTimeNoS() {
		return format(new Date(), PATTERN_NO_S);
	}

	/**
	 * Every formatting method comes through here, so all of them follow the rule that null gives
	 * "".
	 */
	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
