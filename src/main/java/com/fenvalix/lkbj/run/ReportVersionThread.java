/*
 * Reads a label version number from a server reply into a new map tagged lableVersion. The last
 * version seen is also kept in a field.
 */
package com.fenvalix.lkbj.run;

import com.google.gson.JsonSyntaxException;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lkbj.entity.Lable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportVersionThread extends BasicRun {
	private int version;
	private List<Lable> list;

	public ReportVersionThread(Class clazz) {
		super(clazz);
	}

	@Override
	public Map analyzeJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if (HttpUtils.isServerData(json)) {
				JSONObject jsonObject = new JSONObject(json);
				int code = jsonObject.getInt("code");
				// Here the version is read only for code 1, and data must then be an integer; for
				// example, data 7 gives version 7.
				if (code == 1) {
					version = jsonObject.getInt("data");
					map.put("version", version);
				}
				// No code key is present when the reply isn't server data or its code is
				// unreadable.
				map.put("code", code);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("type", "lableVersion");
		return map;
	}

}
