/*
 * Formats the current time and parses text in one fixed pattern, making a new SimpleDateFormat per
 * call because that class is not thread-safe.
 */
package com.star.gate.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getMoosNow() {
		return new SimpleDateFormat(PATTERN).format(new Date());
	}

	public static Date convert(String date) throws ParseException {
		return new SimpleDateFormat(PATTERN).parse(date);
	}
}
