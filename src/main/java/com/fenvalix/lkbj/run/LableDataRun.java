/*
 * Parses the tag-list reply into a new map: on code 0 each entry of the data array becomes a Tag
 * with its id, its lablename as title and its array position as index, collected in order under
 * data. type lableData is always added, while code is present only when the reply passed
 * isServerData and had an int code.
 */
package com.fenvalix.lkbj.run;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.view.tagview.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒吧的标签
 */
public class LableDataRun extends BasicRun {

    public LableDataRun(Class clazz) {
        super(clazz);
    }

    public Tag tag;
    public Context context;

    @Override
    public Map<String, Object> analyzeJson(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            if (HttpUtils.isServerData(json)) {
                JSONObject result = new JSONObject(json);

                int code = result.getInt("code");
                map.put("code", code);
                // 解析Data
                if (code == 0) {
                    JSONArray data = result.getJSONArray("data");
                    ArrayList<Tag> lableData = new ArrayList<Tag>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = (JSONObject) data.get(i);
                        Tag tag = new Tag();
                        tag.setId(object.getInt("id"));
                        tag.setTitle(object.getString("lablename"));
                        // Index is the position in the reply; for example the third entry gets 2.
                        tag.setIndex(i);
                        lableData.add(tag);
                    }
                    map.put("data", lableData);
                }
                // Writes the same code again; the earlier put already holds it, so a failure while
                // reading data still leaves code in the map.
                map.put("code", code);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();

        }
        map.put("type", "lableData");

        return map;
    }


}
