/*
 * Formats and parses dates with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads, and measures gaps in whole days.
 */
package com.fenvalix.lib.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurDateStr() {
		return formatDate(new Date(), DATE_TIME);
	}

	public static String getDateTime() {
		return formatDate(new Date(), DATE_TIME);
	}

	/**
	 * 当前毫秒数
	 */
	public static Long DateToLong() {
		return System.currentTimeMillis();
	}

	/**
	 * 按 pattern 解析字符串开头部分，失败返回 null
	 */
	public static Date parseDateString(String date, String pattern) {
		if (date == null) {
			return null;
		}
		// Parsing from position 0 returns null instead of throwing when the text does not match
		// the pattern.
		return new SimpleDateFormat(pattern).parse(date, new ParsePosition(0));
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 两个日期相差的整天数
	 */
	public static Long getDistanceDays(Date from, Date to) {
		// Integer division truncates toward zero. For example, 36 hours gives 1, and a to earlier
		// than from gives zero or a negative count.
		return (to.getTime() - from.getTime()) / (24 * 60 * 60 * 1000L);
	}
}
