package com.fenvalix.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.fenvalix.lib.pojo.UserPhones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneManagerUtils {


    /**
     * Each row becomes a map with keys "name" and "phone" with spaces removed. SIM entries are not
     * included here.
     */
    public static ArrayList<? extends Map<String, String>> getData(Context context) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String[] projection = {
                "name",          // 联系人名字
                "number"         // 电话号码
        };
        ContentResolver cr = context.getContentResolver();
        // The projection fixes column 0 as name and column 1 as number, which the getString
        // indices rely on.
        Cursor cur = cr.query(Contacts.Phones.CONTENT_URI, projection, null, null, "name ASC");
        while (cur.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", cur.getString(0));
            map.put("phone", cur.getString(1).replace(" ", ""));
            list.add(map);
        }
        cur.close();
        return list;
    }

    /**
     * Same device query built as a JSONArray, then SIM entries are appended and the array is
     * serialized. A JSONException skips only that row.
     */
    public static String getStringData(Context context) {
        String[] projection = {
                "name",          // 联系人名字
                "number"         // 电话号码
        };
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(Contacts.Phones.CONTENT_URI, projection, null, null, "name ASC");
        JSONArray array = new JSONArray();
        while (cur.moveToNext()) {
            try {
                JSONObject object = new JSONObject();
                object.put("name", cur.getString(0));
                object.put("phone", cur.getString(1).replace(" ", ""));
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cur.close();
        simQuery(context, array);
        return array.toString();
    }

    /**
     * A null SIM cursor returns with the array unchanged. Columns are looked up by name, and SIM
     * numbers are added as read, without removing spaces.
     */
    public static void simQuery(Context context, JSONArray array) {
        Uri simUri = Uri.parse("content://icc/adn");
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(simUri, null, null, null, null);
        if (cur == null) return;
        while (cur.moveToNext()) {
            try {
                JSONObject object = new JSONObject();
                object.put("name", cur.getString(cur.getColumnIndex("name")));
                object.put("phone", cur.getString(cur.getColumnIndex("number")));
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cur.close();
    }

    /**
     * 获取本地通讯录
     *
     * @param context 上下文Context
     *                传递一个Activity就行了
     */
    public static ArrayList<UserPhones> getUserPhones(Context context) {
        // Builds UserPhones with name, space-free phone and a one-character index for grouping.
        // SIM entries are appended at the end.
        ArrayList<UserPhones> userPhones = new ArrayList<UserPhones>();
        String[] projection = {
                "name",          // 联系人名字
                "number"         // 电话号码
        };
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(Contacts.Phones.CONTENT_URI, projection, null, null, "name ASC");
        while (cur.moveToNext()) {
            UserPhones phones = new UserPhones();
            phones.setName(cur.getString(0));
            phones.setPhone(cur.getString(1).replace(" ", ""));
            // The index is the first character of the trimmed pinyin of the name. A blank or null
            // name gets "#".
            phones.setIndex(StringUtils.isNotBlank(phones.getName()) ? String.valueOf(PinyinUtil.hanziToPinyin(phones.getName()).trim().charAt(0)) : "#");
            userPhones.add(phones);
        }
        cur.close();
        simQuery(context, userPhones);
        return userPhones;
    }

    /**
     * With no projection, the SIM cursor's own column order applies; its columns 0 and 1 are read
     * as name and number. Spaces are stripped and the same index rule is applied before appending.
     */
    public static void simQuery(Context context, ArrayList<UserPhones> userPhones) {
        Uri simUri = Uri.parse("content://icc/adn");
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(simUri, null, null, null, null);
        if (cur == null) return;
        while (cur.moveToNext()) {
            UserPhones phones = new UserPhones();
            phones.setName(cur.getString(0));
            phones.setPhone(cur.getString(1).replace(" ", ""));
            phones.setIndex(StringUtils.isNotBlank(phones.getName()) ? String.valueOf(PinyinUtil.hanziToPinyin(phones.getName()).trim().charAt(0)) : "#");
            userPhones.add(phones);
        }
        cur.close();
    }


}
