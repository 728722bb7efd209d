package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lkbj.entity.Bask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 删除晒吧 */
public class DeleteBaskThread extends BasicRun {

  private Map<String, Object> info;

  public Map<String, Object> getInfo() {
    return info;
  }

  public void setInfo(Map<String, Object> info) {
    this.info = info;
  }

  public DeleteBaskThread(Class classes) {
    super(classes);
  }

  private Bask bask;

  public Bask getBask() {
    return bask;
  }

  public void setBask(Bask bask) {
    this.bask = bask;
  }

  /**
   * code is -1 without server data or when the reply fails to parse. type and the bask given
   * through setBask are echoed back unchanged.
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
        // Only the code is read. The reply carries no other field used here.
        code = result.getInt("code");

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    info.put("code", code);
    info.put("type", "deleteBask");
    info.put("bask", bask);
    return info;
  }
}
