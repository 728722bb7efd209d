/*
 * Parses a server reply that lists Bask entries into a result map tagged with type searchMyBask.
 * The map is the info field, created here if setInfo left it null. Keys from a previous call or
 * from the caller's own map therefore stay in it alongside the new ones.
 */
package com.fenvalix.lkbj.run;

import com.google.gson.reflect.TypeToken;
import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lkbj.entity.Bask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Refurbish
@SendHander
public class ReleaseThread extends BasicRun {
	private Map<String, Object> info;

	public Map<String, Object> getInfo() {
		return info;
	}

	public void setInfo(Map<String, Object> info) {
		this.info = info;
	}

	public ReleaseThread(Class clazz) {
		super(clazz);
	}

	/**
	 * Without server data the map carries code -1.
	 */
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

				// Only code 0 carries a data array. Gson turns it into an ArrayList of Bask
				// through a TypeToken, because the generic element type is otherwise erased.
				if (code == 0) {

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					ArrayList<Bask> baskArray = JsonUtil.GSON.fromJson(
							jsonArray.toString(),
							new TypeToken<ArrayList<Bask>>() {
							}.getType());

					info.put("bask", baskArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A JSONException after the code was read, such as a missing data array, is swallowed. The
		// code already read stays in place and no bask list is added.
		info.put("code", code);
		info.put("type", "searchMyBask");
		return info;
	}
}
