/*
 * Reads the code of an is-deleted check reply into a new map tagged isDle. For code 0 it also adds
 * the integer held in data.
 */
package com.fenvalix.lkbj.run.bask;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIsDleRun extends BasicRun {

	public CheckIsDleRun(Class clazz) {
		super(clazz);
	}

	@Override
	public Map<String, Object> analyzeJson(String json) {
		int code = -1;
		Map<String, Object> map = new HashMap<String, Object>();
		if (HttpUtils.isServerData(json)) {
			JSONObject object = null;
			try {
				object = new JSONObject(json);
				// A JSONException, on parsing or on a missing key, is swallowed. The code stays -1
				// only if the failure came before the code was read.
				code = object.getInt("code");
				if (code == 0) {
					Integer rid = object.getInt("data");
					map.put("data", rid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		map.put("code", code);
		map.put("type", "isDle");
		return map;
	}
}
