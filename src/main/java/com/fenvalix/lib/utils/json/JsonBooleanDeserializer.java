/*
 * Gson adapter that reads any JSON primitive as a Boolean by comparing its text with "true",
 * ignoring case, and writes a Boolean back as a JSON primitive.
 */
package com.fenvalix.lib.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson反序列化BOOL类型转换<br>
 * <font color="#FF0000"><b>NOTE:</b></font> 如果返回的字符串为true则转换为true，否则为false
 *        
 */
public class JsonBooleanDeserializer implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {

	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// Starts as false, so a ClassCastException caught below still yields false rather than
		// null.
		Boolean b = false;
		try {
			String value = json.getAsJsonPrimitive().getAsString();
			// "TRUE" and "True" give true; "1", "yes", "false" and any other text give false.
			b = value.toLowerCase().equals("true") ? true : false;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}

}
