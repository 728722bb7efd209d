/*
 * Parses the tag-version reply into a new map: on code 0 each data entry becomes a Lable with id
 * and lablename, and the list goes both under lable and into the inherited data field. A reply
 * HttpUtils.isServerData rejects gives an empty map.
 */
package com.fenvalix.lkbj.run;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lkbj.entity.Lable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 获取标签版本 */
public class LableVersionThread extends BasicRun<List<Lable>> {
    public LableVersionThread(Class clazz) {
        super(clazz);
    }

    public Lable lableVersion;
    public Context context;


    @Override
    public Map<String, Object> analyzeJson(String json) {
        Map<String, Object> map=new HashMap<>();
        try {

            if (HttpUtils.isServerData(json)) {
                JSONObject result = new JSONObject(json);

                int code = result.getInt("code");

                //解析Data
                map.put("code", code+3);
                // The code stored just above is code+3, so success leaves 3; a nonzero server code
                // is replaced with -1 below, and a parse failure inside the loop keeps the 3.
                if (code == 0) {
                    List<Lable> lableList = new ArrayList<Lable>();
                    JSONArray data = result.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataObject = data.getJSONObject(i);
                        // lableVersion is reassigned for each entry, so after the loop it holds
                        // the last Lable parsed.
                        lableVersion = new Lable();
                        lableVersion.setId(dataObject.getInt("id"));
                        lableVersion.setLablename(dataObject.getString("lablename"));
                        lableList.add(lableVersion);
                    }
                    this.data=lableList;
                    map.put("lable",lableList);


                } else {
                    //返回错误或失败
                    map.put("code",-1);
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }
}
