/*
 * Shared Gson that converts JSON into untyped maps and objects into JSON. Because it skips fields
 * lacking @Expose, toJson writes only annotated fields.
 */
package net.zalnemex.bulb.androidstandard.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

public class JsonUtils {

	private static Gson gson = null;

	static {
		if (null == gson) {

			GsonBuilder builder = new GsonBuilder();

			/*
			 * 排除没有Expose注解的JSON解析
			 */
			builder.excludeFieldsWithoutExposeAnnotation();

			gson = builder.create();
		}
	}

	public static Map fromJsonToHashMap(String str) {
		return gson.fromJson(str, Map.class);
	}

	/**
	 * Map key大小写不敏感
	 */
	public static Map fromJsonToCaseInsensitiveMap(String str) {
		Map m = gson.fromJson(str, Map.class);
		// CaseInsensitiveMap lower-cases keys, so keys that differ only in case merge into one
		// entry, and the last one copied wins.
		return new CaseInsensitiveMap(m);
	}

	/**
	 * Map key大小写不敏感
	 */
	@Deprecated
	public static Map fromJsonToMap(String str) {
		Map m = gson.fromJson(str, Map.class);
		return new CaseInsensitiveMap(m);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

}
