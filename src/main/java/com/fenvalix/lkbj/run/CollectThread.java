/*
 * Reduces the reply to a favourite request to its code, stored in the reusable info map.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的线程
 */
public class CollectThread extends BasicRun {

  /**
   * Shared across calls; null until the first analyzeJson or a setInfo call.
   */
  private Map<String , Object> info;

  public Map<String, Object> getInfo() {
    return info;
  }

  public void setInfo(Map<String, Object> info) {
    this.info = info;
  }

  public CollectThread(Class classes) {
    super(classes);
  }

  /**
   * Only code is set, with no type key: -1 without server data.
   */
  @Override
  public Map analyzeJson(String json) {
    int code = -1;
    if (info == null) {
      info = new HashMap<String , Object>();
    }
    if (HttpUtils.isServerData(json)) {
      try {
        JSONObject result = new JSONObject(json);
        code = result.getInt("code");

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // Because the map is reused and only code is written, any other keys a caller put in through
    // setInfo pass through untouched.
    info.put("code", code);
    return info;
  }
}
