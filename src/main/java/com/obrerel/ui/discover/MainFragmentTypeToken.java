/*
 * Subclassing TypeToken fixes List<HashMap<String,String>>, letting getType() tell Gson to parse a
 * JSON array into string maps.
 */
package com.obrerel.ui.discover;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Gson解析列表数据用的类型
 */
 class MainFragmentTypeToken extends TypeToken<List<HashMap<String, String>>> {
	final DisCover_MainFragment fragment;
	 MainFragmentTypeToken(DisCover_MainFragment fragment) {
		 super();
		this.fragment = fragment;
	}

	
}
