package com.velritor.locbest.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON to objects with Gson. Text that is empty, "null" or not JSON of the asked shape gives null.
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T json2T(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * type is the full collection type, e.g. new TypeToken<List<GoodsModel>>(){}.getType().
	 */
	public static <T> T json2Collection(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
