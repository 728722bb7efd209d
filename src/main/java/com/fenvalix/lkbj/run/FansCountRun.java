/*
 * Turns the fan-count reply into a new map: on code 0 the data object is bound to a Fans through
 * JsonUtil.GSONBUILDER and stored under data; type fansCount and the code are always added.
 */
package com.fenvalix.lkbj.run;

import com.fenvalix.lib.base.BasicRun;
import com.fenvalix.lib.utils.HttpUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lkbj.entity.Fans;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FansCountRun extends BasicRun{


    public FansCountRun(Class classes) {

        super(classes);
    }

    @Override
    public Map analyzeJson(String json) {
        Map<String, Object> map = new HashMap<String, Object>();

        // -1 when HttpUtils.isServerData rejects the reply or code is not an int.
        int code = -1;
        if (HttpUtils.isServerData(json)) {
            try {
                JSONObject result = new JSONObject(json);

                code = result.getInt("code");

                if (code == 0) {
                    // getJSONObject throws if data is missing or not an object; the catch then
                    // leaves code at 0 with no data key.
                    JSONObject data = result.getJSONObject("data");

                    // data is a single object, so it maps straight to Fans.class without a
                    // TypeToken. Parsing goes through GSONBUILDER rather than GSON.
                    Fans mFans = JsonUtil.GSONBUILDER.fromJson(data.toString(),Fans.class);

                    map.put("data",mFans);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        map.put("type", "fansCount");
        map.put("code",code);

        return map;
    }
}
