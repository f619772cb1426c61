/*
 * Subclassing TypeToken fixes List<Map<String,String>>, so getType() gives Gson the full element
 * type for parsing a JSON array of string maps.
 */
package com.obrerel.ui.discover;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Gson解析列表数据用的类型
 */
class AdvertAdapterTypeToken extends TypeToken<List<Map<String, String>>>{
	final DisCover_AdvertAdapter adapter;

	AdvertAdapterTypeToken(DisCover_AdvertAdapter discover_AdvertAdapter) {
		super();
		this.adapter=discover_AdvertAdapter;
	}


}
