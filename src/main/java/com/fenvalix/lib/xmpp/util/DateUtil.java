/*
 * Formats the calendar's moment as text with the given SimpleDateFormat pattern, building a new
 * formatter on each call.
 */
package com.fenvalix.lib.xmpp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/**
	 * 按格式输出时间，如 yyyy-MM-dd HH:mm:ss SSS
	 */
	public static String date2Str(Calendar calendar, String format) {
		return new SimpleDateFormat(format).format(calendar.getTime());
	}
}
