/*
 * Extracts the code of a like reply into a new map. For code 0 it also adds the integer count
 * found in data.
 */
package com.fenvalix.lkbj.run.bask;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaskLikeRun extends BasicRun<Integer> {

	public BaskLikeRun(Class clazz) {
		super(clazz);
	}

	@Override
	public Map<String, Object> analyzeJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		int code = -1;
		if (HttpUtils.isServerData(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				code = jsonObject.getInt("code");
				if (code == 0) {
					// For example, data 12 gives map data 12. The map carries no type key.
					int collCount = jsonObject.getInt("data");
					map.put("data", collCount);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		map.put("code", code);
		return map;
	}
}
