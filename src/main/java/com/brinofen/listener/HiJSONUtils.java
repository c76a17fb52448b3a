/*
 * Reads JSON text into a flat map of string keys to string values using Gson, and writes such a
 * map back to JSON. json2ETF copies each top-level pair of that map into an HiETF as a child
 * value, and getValueFromJson looks up one key in the same map.
 */
package com.brinofen.listener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brinofen.message.HiETF;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

public class HiJSONUtils {
	/**
	 * Returns "" when the key is absent or its value is JSON null, or when jsonStr is null or empty.
	 */
	public static String getValueFromJson(String jsonStr, String name){
		Map<String, String> resMap = json2Map(jsonStr);
		return resMap==null || resMap.get(name)==null?"" : resMap.get(name);
	}
	public static Map<String, String> json2Map2(String jsonString) {

		Map map = null;

		Gson gson = new Gson();

		Type type = new TypeToken<Map<String, String>>() {
		}.getType();

		// Unlike json2Map, a parse failure here is printed and yields null instead of being
		// thrown.
		try {

			map = gson.fromJson(jsonString, type);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return map;

	}

	public static Map<String, String> json2Map(String jsonString) {

		GsonBuilder gb = new GsonBuilder();

		Gson g = gb.create();

		// A value that is a JSON object or array cannot become a String, so it makes fromJson
		// throw.
		Map<String, String> map = g.fromJson(jsonString,

		new TypeToken<Map<String, String>>() {
		}.getType());

		return map;

	}

	public static HiETF json2ETF(String jsonStr, HiETF inRoot) {
		Map<String, String> map = json2Map(jsonStr);

		// jsonStr must hold a JSON object; each top-level key becomes a child of inRoot, which is
		// filled in place and returned.
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			inRoot.setChildValueBase(key, value);
		}
		return inRoot;
	}

	public static String map2Json(Map<String, String> map) {
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		return gson.toJson(map);
	}
}
