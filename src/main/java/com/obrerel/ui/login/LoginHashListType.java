package com.obrerel.ui.login;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 获取json数据
 */
class LoginHashListType extends TypeToken<List<HashMap<String, String>>> {

	/**
	 * Type token for parsing a JSON array of string-to-string maps with Gson.
	 */
	final LoginActivity activity;

	LoginHashListType(LoginActivity activity) {
		this.activity = activity;
	}

}
