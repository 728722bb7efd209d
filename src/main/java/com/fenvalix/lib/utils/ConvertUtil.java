/*
 * Turns a string into a Long when the target type is long or Long, and otherwise returns it
 * unchanged. Non-numeric text throws NumberFormatException.
 */
package com.fenvalix.lib.utils;

public class ConvertUtil {

	/**
	 * 把字符串转成字段的类型（String、long）
	 */
	public static Object castFromObject(String value, Class<?> type) {
		if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		}
		return value;
	}
}
