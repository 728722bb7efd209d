/*
 * Converts Chinese characters to toneless Latin letters through ICU transliteration. It returns an
 * empty string for null, and the input unchanged if the transliterator cannot be created or fails.
 */
package com.fenvalix.lib.utils;

import android.icu.text.Transliterator;

public class PinyinUtil {

	/**
	 * 汉字转拼音（不带声调），其他字符原样保留
	 */
	public static String hanziToPinyin(String hanzi) {
		if (hanzi == null) {
			return "";
		}
		try {
			return Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(hanzi);
		} catch (Throwable e) {
			return hanzi;
		}
	}
}
