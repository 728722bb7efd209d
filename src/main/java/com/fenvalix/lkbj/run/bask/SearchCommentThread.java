/*
 * Parses a comment search reply into a new map with the code. For code 0 it also adds an ArrayList
 * of Comment that Gson builds from the data array.
 */
package com.fenvalix.lkbj.run.bask;

import com.google.gson.reflect.TypeToken;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lkbj.entity.Comment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCommentThread extends BasicRun<ArrayList<Comment>> {
	public SearchCommentThread(Class clazz) {
		super(clazz);
	}

	@Override
	public Map<String, Object> analyzeJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		int code = -1;
		try {
			if (HttpUtils.isServerData(json)) {
				JSONObject object = new JSONObject(json);
				code = object.getInt("code");
				if (code == 0) {
					JSONArray array = object.getJSONArray("data");
					ArrayList<Comment> comments = JsonUtil.GSONBUILDER.fromJson(
							array.toString(),
							new TypeToken<ArrayList<Comment>>() {
							}.getType());
					map.put("data", comments);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON error reports -1, even one after the code was read. Non-server data also
			// reports -1. The map has no type key.
			code = -1;
		}
		map.put("code", code);
		return map;
	}

}
