/*
 * Subclassing TypeToken fixes List<Map<String,String>>, so getType() gives Gson the element type
 * for a JSON array of maps.
 */
package com.obrerel.ui.discover;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Gson解析列表数据用的类型
 */
class MainListTypeToken extends TypeToken<List<Map<String, String>>> {
	final DisCoverMainListViewAdapter adapter;

	MainListTypeToken(DisCoverMainListViewAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
