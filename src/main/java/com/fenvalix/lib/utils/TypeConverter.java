/*
 * Returns a new random UUID as a 36-character hyphenated string.
 */
package com.fenvalix.lib.utils;

import java.util.UUID;

public class TypeConverter {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
