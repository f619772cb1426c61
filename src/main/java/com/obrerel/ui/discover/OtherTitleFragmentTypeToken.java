/*
 * Subclassing TypeToken fixes the generic type List<HashMap<String,String>>, so getType() hands
 * Gson the element type for a JSON array of string maps.
 */
package com.obrerel.ui.discover;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Gson解析列表数据用的类型
 */
class OtherTitleFragmentTypeToken extends TypeToken<List<HashMap<String, String>>>{
	final DisCover_OtherTitleFragment fragment;

	OtherTitleFragmentTypeToken(DisCover_OtherTitleFragment discover_OtherTitleFragment) {
		super();
		this.fragment=discover_OtherTitleFragment;
	}
	

}
