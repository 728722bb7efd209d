/*
 * Accepts eleven digits that start with 1 and have a second digit from 3 to 9, after trimming
 * surrounding spaces. For example, "13800000000" passes and null gives false.
 */
package com.fenvalix.lib.utils;

import java.util.regex.Pattern;

public class RegexUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 手机号：11 位，以 1 开头
	 */
	public static boolean isMobileNumber(String number) {
		return number != null && MOBILE.matcher(number.trim()).matches();
	}
}
