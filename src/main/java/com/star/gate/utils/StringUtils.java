/*
 * Null-safe helpers: whitespace-only text counts as blank, and null becomes empty text.
 */
package com.star.gate.utils;

public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static String null2String(String str) {
		return str == null ? "" : str;
	}
}
