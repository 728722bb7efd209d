/*
 * Holds shared Gson instances and reflection helpers that copy JSON values into an object's fields
 * by matching field names. parseJsonToList parses a string into a one-element list, then
 * getEntityList fills the given instance from each object, recursing for nested ones.
 */
package com.fenvalix.lib.utils;

import android.content.Entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonUtil {
	private static JsonUtil jsonUtil = null;
	/**
	 * Date formats differ: GSONBUILDER parses dates only, GSONBUILDERTIME dates with time, GSON
	 * keeps Gson defaults.
	 */
	public static final Gson GSONBUILDER = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd").create();
	public static final Gson GSONBUILDERTIME = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd HH:mm:ss").create();
	public static  final Gson GSON = new Gson();

	public static JsonUtil getIns() {
		if (jsonUtil == null) {
			jsonUtil = new JsonUtil();
		}
		System.out.println(jsonUtil);
		return jsonUtil;
	}

	private JsonUtil() {
	}
	
	/**
	 * json字符串转对象
	 */
	public static List<JSONObject> parseJsonToObject(String jsonStr) {
		// The list holds one JSONObject, or is empty when parsing throws.
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			list.add(new JSONObject(jsonStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * json字符串转列表.
	 */
	public static List<Entity> parseJsonToList(String jsonStr, Entity entity) {
		List<JSONObject> list = parseJsonToObject(jsonStr);
		return getEntityList(list, entity);
	}

	/**
	 * JSONObject转列表
	 */
	public static List<Entity> getEntityList(List<JSONObject> jsonObjects,
			Entity entity) {
		List<Entity> enList = new ArrayList<Entity>();
		Class<?> c = entity.getClass();
		Field[] fields = null;
		for (JSONObject jsonObject : jsonObjects) {
			fields = c.getDeclaredFields();
			// String and long fields are read by name and converted with ConvertUtil. Any other
			// type is instantiated by name and filled recursively from the nested JSON string. A
			// failure on one field, such as a missing key or an empty nested list making get(0)
			// throw, is swallowed and leaves that field unchanged.
			for (Field f : fields) {
				try {

					String key = f.getName();
					f.setAccessible(true);
					if (f.getType().getName().equals("java.lang.String")
							|| f.getType().getName().equals("long")) {
						String str = jsonObject.getString(key);
						f.set(entity,
								ConvertUtil.castFromObject(str, f.getType()));
					} else {
						Entity eu = (Entity) Class.forName(f.getType().getName()).newInstance();
						JsonUtil json = JsonUtil.getIns();
						List<JSONObject> js = json.parseJsonToObject(jsonObject.getString(key));
						Entity es = getEntityList(js, eu).get(0);
						f.set(entity, es);
					}
				} catch (Exception e) {
				}
			}
			// The same passed-in instance is added for every JSON object, so all entries of the
			// result are one object holding the last values written.
			enList.add(entity);
		}
		return enList;

	}

}
