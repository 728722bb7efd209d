/*
 * Reads the bask, collection and fans counts from a dynamic-number reply into the info map, tagged
 * dynamicNum. The map is created here if setInfo was not called.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StateNumThread extends BasicRun {
	private Map<String, Object> info;

	public Map<String, Object> getInfo() {
		return info;
	}

	public void setInfo(Map<String, Object> info) {
		this.info = info;
	}

	public StateNumThread(Class clazz) {
		super(clazz);
	}

	@Override
	public Map analyzeJson(String json) {
		int code = -1;
		if (info == null) {
			info = new HashMap<String, Object>();
		}
		if (HttpUtils.isServerData(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				code = jsonObject.getInt("code");
				// For code 0, data must hold all three integer counts. All three are read before
				// any is put, so a missing key puts none of them while the code stays 0.
				if (code == 0) {
					JSONObject data = jsonObject.getJSONObject("data");
					int baskNum = data.getInt("baskCount");
					int collNum = data.getInt("collCount");
					int fansNum = data.getInt("fansCount");

					info.put("baskCount", baskNum);
					info.put("collCount", collNum);
					info.put("fansCount", fansNum);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		info.put("code", code);
		info.put("type", "dynamicNum");
		return info;
	}
}
