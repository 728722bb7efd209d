/*
 * Accepts a string only if it is not blank and parses as a JSON object. A JSON array or any parse
 * error gives false.
 */
package com.fenvalix.lib.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * 是否为服务器返回的数据：非空且是一个 JSON 对象
	 */
	public static boolean isServerData(String json) {
		if (json == null || json.trim().length() == 0) {
			return false;
		}
		try {
			new JSONObject(json);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
