/*
 * Parses a report search reply into a new map tagged reportData. The map holds the reply's code
 * and, when the code is 0, the Report list that Gson builds from the data array.
 */
package com.fenvalix.lkbj.run;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.entity.Report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportSearchThread extends BasicRun<List<Tag>> {
	public Tag tag;
	public Context context;

	public ReportSearchThread(Class clazz) {
		super(clazz);
	}

	@Override
	public Map<String, Object> analyzeJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// When the reply is not server data, or the code cannot be read, the map gets no code
			// key at all, only the type.
			if (HttpUtils.isServerData(json)) {
				JSONObject jsonObject = new JSONObject(json);
				int code = jsonObject.getInt("code");
				map.put("code", code);

				if (code == 0) {
					JSONArray array = jsonObject.getJSONArray("data");
					// A JsonSyntaxException from Gson on a malformed element is caught below. The
					// code stays in the map but no data is added.
					ArrayList<Report> reports = JsonUtil.GSONBUILDER.fromJson(
							array.toString(),
							new TypeToken<ArrayList<Report>>() {
							}.getType());
					map.put("data", reports);
				}
				map.put("code", code);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("type", "reportData");
		return map;
	}

}
