package com.obrerel.ui.login;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 序列化json数据
 * Type token for parsing a JSON array of string-to-string maps with Gson.
 */
class RegisterHashListType extends
		TypeToken<List<HashMap<String, String>>> {

	final RegisterActivity activity;

	RegisterHashListType(RegisterActivity activity) {
		this.activity = activity;
	}

}
