/*
 * Parses the favourites-list reply into the shared info map: on code 0 the data array is turned
 * into a list of Bask by Gson and stored under collectList. The map is created once and reused, so
 * a collectList from an earlier success survives a later failure.
 */
package com.fenvalix.lkbj.run;

import com.google.gson.reflect.TypeToken;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lkbj.entity.Bask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的线程
 *
 */
public class CollectStateThread extends BasicRun {

  private Map<String, Object> info;

  public Map<String, Object> getInfo() {
    return info;
  }

  public void setInfo(Map<String, Object> info) {
    this.info = info;
  }

  public CollectStateThread(Class classes) {
    super(classes);
  }

  /**
   * type and code are written on every call, with code -1 without server data.
   */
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
        // 收藏的信息
        if (code == 0) {
          JSONArray data = result.getJSONArray("data");
          // The array is serialised back to text so Gson can bind it; the TypeToken carries the
          // List<Bask> element type, which a plain class literal cannot express.
          List<Bask> collectList = JsonUtil.GSON.fromJson(data.toString(),
              new TypeToken<List<Bask>>() {
              }.getType());
          info.put("collectList", collectList);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    info.put("type", "collectstate");
    info.put("code", code);
    return info;
  }
}
