/*
 * Parses the home list of Bask entries from a server reply into a new map tagged baskRun. For code
 * 0 it also stores the list in the inherited data field.
 */
package com.fenvalix.lkbj.run.bask;

import com.google.gson.reflect.TypeToken;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lkbj.entity.Bask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaskHomeRun extends BasicRun<List<Bask>> {

	public BaskHomeRun(Class clazz) {
		super(clazz);
	}

	@Override
	public Map<String, Object> analyzeJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if (HttpUtils.isServerData(json)) {
				JSONObject result = new JSONObject(json);
				int code = result.getInt("code");
				map.put("code", code);
				if (code == 0) {
					JSONArray array = result.getJSONArray("data");
					List<Bask> basks = JsonUtil.GSONBUILDER.fromJson(
							array.toString(),
							new TypeToken<ArrayList<Bask>>() {
							}.getType());

					map.put("data", basks);

					// The same list object is held both in the map and in the inherited data
					// field.
					data = basks;
				}
			} else {
				// Non-server replies and JSON errors both end with code -1. In the error case this
				// overwrites any code already put.
				map.put("code", -1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			map.put("code", -1);
		}
		map.put("type", "baskRun");
		return map;
	}
}
