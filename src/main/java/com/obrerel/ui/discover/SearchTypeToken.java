/*
 * Subclassing TypeToken fixes List<HashMap<String,String>>, so getType() gives Gson the element
 * type for a JSON array of string maps.
 */
package com.obrerel.ui.discover;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Gson解析列表数据用的类型
 */
 class SearchTypeToken extends TypeToken<List<HashMap<String, String>>>{
	 	final DisCover_SearchActivity activity;
	 	 SearchTypeToken(DisCover_SearchActivity activity) {
	 		 super();
			this.activity = activity;
		}
}
