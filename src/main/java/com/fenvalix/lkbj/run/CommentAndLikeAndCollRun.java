/*
 * Handles the reply to a like, favourite or comment action: a new map gets the code, on code 0 the
 * int data, and the caller-set bask, ctype and inherited type.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lkbj.entity.Bask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 点赞与收藏和评论 */
public class CommentAndLikeAndCollRun extends BasicRun<Integer> {

  private Bask bask;
  private int ctype;

  public int getCtype() {
    return ctype;
  }

  public void setCtype(int ctype) {
    this.ctype = ctype;
  }

  public Bask getBask() {
    return bask;
  }

  public void setBask(Bask bask) {
    this.bask = bask;
  }

  public CommentAndLikeAndCollRun(Class... clazz) {
    super(clazz);
  }

  public CommentAndLikeAndCollRun(Class classes) {
    super(classes);
  }

  @Override
  public Map<String, Object> analyzeJson(String json) {
    // -1 marks a reply HttpUtils.isServerData rejected or one without an int code.
    int code = -1;
    Map<String, Object> map = new HashMap<String, Object>();
    if (HttpUtils.isServerData(json)) {
      try {
        JSONObject result = new JSONObject(json);
        code = result.getInt("code");
        // data is read only on success; if it is absent or not an int, the JSONException skips it
        // but code keeps 0.
        if(code==0){
          int data=result.getInt("data");
          map.put("data",data);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    map.put("code", code);
    map.put("bask", bask);
    map.put("type", type);
    map.put("ctype", ctype);
    return map;
  }
}
