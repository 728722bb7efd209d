/*
 * Builds a VersionUpdate from an update-information reply. It returns it in a new map tagged
 * versionUpdate, together with the reply's code.
 */
package com.fenvalix.lkbj.run;

import com.google.gson.JsonSyntaxException;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lkbj.entity.VersionUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateInformationThread extends BasicRun {
	
	private VersionUpdate versionUpdate;

	public VersionUpdateInformationThread(Class clazz) {
		super(clazz);
	}

	@Override
	public Map analyzeJson(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if (HttpUtils.isServerData(json)) {
				JSONObject jsonObject = new JSONObject(json);
				int code = jsonObject.getInt("code");
				map.put("code", code);
				// For code 0 the version string, update time and description lines are copied.
				// Each description entry is read as a string in order, so a data array of three
				// entries gives a three-element update list.
				if (code == 0) {
					versionUpdate = new VersionUpdate();
					JSONObject versionInfo = jsonObject.getJSONObject("data");
					versionUpdate.setVersionStr(versionInfo.getString("version"));
					versionUpdate.setDate(versionInfo.getString("updateTime"));
					JSONArray array = versionInfo.getJSONArray("description");
					int length = array.length();
					ArrayList<String> arrays = new ArrayList<String>();
					for (int i = 0; i < length; i++) {
						arrays.add(array.getString(i));
					}
					versionUpdate.setUpdateList(arrays);
				}
				// Data is put for any code. A non-zero code therefore stores null on a first call,
				// but stores the VersionUpdate kept from an earlier successful call on this
				// instance.
				map.put("data", versionUpdate);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("type", "versionUpdate");
		return map;
	}
}
