/*
 * Parses the fan-list reply: on code 0 the data array is bound by Gson to an ArrayList<Fans>,
 * stored under Fans in the reusable info map and also in the inherited data field. type
 * searchMyFans and code are written on every call.
 */
package com.fenvalix.lkbj.run;

import com.google.gson.reflect.TypeToken;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lkbj.entity.Fans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝页面
 */
public class FansThread extends BasicRun<List<Fans>> {

  public FansThread(Class classes) {
    super(classes);
  }

  private Map<String, Object> info;

  public Map<String, Object> getInfo() {
    return info;
  }

  public void setInfo(Map<String, Object> info) {
    this.info = info;
  }

  @Override
  public Map analyzeJson(String json) {
    int code = -1;

    if (info == null) {
      info = new HashMap<String, Object>();
    }
    if (HttpUtils.isServerData(json)) {

      try {
        JSONObject result = new JSONObject(json);
        code = result.getInt("code");

        if (code == 0) {

          JSONArray data = result.getJSONArray("data");
          List<Fans> fansArray =
              JsonUtil.GSON.fromJson(data.toString(), new TypeToken<ArrayList<Fans>>() {
              }.getType());
          info.put("Fans", fansArray);
          this.data=fansArray;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    info.put("type", "searchMyFans");
    info.put("code", code);
    return info;
  }
}
